// Stand-in for the IDE host: the code of a decorator toolbar button.
package com.intellij.ui;

@FunctionalInterface
public interface AnActionButtonRunnable {
  void run(AnActionButton button);
}
