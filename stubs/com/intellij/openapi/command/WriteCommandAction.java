// Stand-in for the IDE host: write commands; there is no write lock and no undo here, so the block runs on the caller's thread,
// and the documents it edited are written to disk when it ends.
package com.intellij.openapi.command;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThrowableRunnable;

public final class WriteCommandAction {
  public interface Builder {
    Builder withName(String name);

    <E extends Throwable> void run(ThrowableRunnable<E> action) throws E;

    <R, E extends Throwable> R compute(ThrowableComputable<R, E> action) throws E;
  }

  public static Builder writeCommandAction(Project project) {
    return new Builder() {
      @Override
      public Builder withName(String name) {
        return this;
      }

      @Override
      public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
        try {
          action.run();
        } finally {
          commandEnded();
        }
      }

      @Override
      public <R, E extends Throwable> R compute(ThrowableComputable<R, E> action) throws E {
        try {
          return action.compute();
        } finally {
          commandEnded();
        }
      }
    };
  }

  public static void runWriteCommandAction(Project project, Runnable runnable) {
    writeCommandAction(project).run(runnable::run);
  }

  public static <T> T runWriteCommandAction(Project project, Computable<T> computable) {
    return writeCommandAction(project).compute(computable::compute);
  }

  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, PsiFile... files) {
    runWriteCommandAction(project, runnable);
  }

  static void commandEnded() {
    FileDocumentManager.getInstance().saveAllDocuments();
  }
}
