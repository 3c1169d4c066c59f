package liquibase.ext.intellij.command;

import liquibase.command.core.InternalSnapshotCommandStep;

/**
 * The snapshot the plug-in runs by the name {@code jpaInternalSnapshot}: Liquibase's internal
 * snapshot, with the same arguments and the "snapshot" result.
 */
public class JpaInternalSnapshotCommandStep extends InternalSnapshotCommandStep {
  public static final String[] COMMAND_NAME = {"jpaInternalSnapshot"};

  @Override
  public String[][] defineCommandNames() {
    return new String[][]{COMMAND_NAME};
  }
}
