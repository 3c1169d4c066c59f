package liquibase.ext.intellij.diff.postprorcess;

/**
 * Edits a diff result before its changelog is written.
 */
public interface DiffResultPostProcessor {
  void postProcessDiffResult();
}
