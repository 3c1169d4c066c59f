// Stand-in for the IDE host: stack trace panels.
package com.intellij.unscramble;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

public final class AnalyzeStacktraceUtil {
  public static StacktraceEditorPanel createEditorPanel(Project project, Disposable parentDisposable) {
    return new StacktraceEditorPanel();
  }
}
