// Stand-in for the IDE host: progress of a running task, and its cancellation.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void setText(String text);

  void setText2(String text);

  void setFraction(double fraction);

  void setIndeterminate(boolean indeterminate);

  void cancel();

  boolean isCanceled();

  default void checkCanceled() {
    if (isCanceled()) throw new ProcessCanceledException();
  }
}
