// Stand-in for the IDE host: a read computation run in the background, its result handed to the UI thread.
package com.intellij.openapi.application;

import com.intellij.openapi.project.Project;

import javax.swing.SwingUtilities;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class NonBlockingReadAction<T> {
  private final Callable<T> computation;
  private Consumer<? super T> uiThreadAction;

  NonBlockingReadAction(Callable<T> computation) {
    this.computation = computation;
  }

  /**
   * This returns at once, while the IDE waits here for indexing to finish.
   */
  public NonBlockingReadAction<T> inSmartMode(Project project) {
    return this;
  }

  /**
   * Unlike in the IDE, earlier submissions with equal keys are not cancelled.
   */
  public NonBlockingReadAction<T> coalesceBy(Object... equality) {
    return this;
  }

  public NonBlockingReadAction<T> finishOnUiThread(ModalityState state, Consumer<? super T> uiThreadAction) {
    this.uiThreadAction = uiThreadAction;
    return this;
  }

  public CompletableFuture<T> submit(Executor executor) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return computation.call();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }, executor).thenApply(result -> {
      if (uiThreadAction != null) SwingUtilities.invokeLater(() -> uiThreadAction.accept(result));
      return result;
    });
  }
}
