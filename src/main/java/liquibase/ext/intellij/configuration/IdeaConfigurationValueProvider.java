package liquibase.ext.intellij.configuration;

import java.util.Map;

import liquibase.configuration.AbstractMapConfigurationValueProvider;

/**
 * Liquibase settings the IDE supplies, both to the Liquibase run inside the IDE and, as
 * properties, to the command line it launches.
 */
public class IdeaConfigurationValueProvider extends AbstractMapConfigurationValueProvider {
  public static final Map<String, String> CONFIGS_MAP = Map.of("liquibase.showBanner", "false");

  @Override
  public int getPrecedence() {
    return 30;
  }

  @Override
  protected Map<?, ?> getMap() {
    return CONFIGS_MAP;
  }

  @Override
  protected String getSourceDescription() {
    return "IDE settings";
  }
}
