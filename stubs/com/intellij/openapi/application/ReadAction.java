// Stand-in for the IDE host: read actions; this host has no read lock, so the block just runs.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.Callable;

public final class ReadAction {
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }

  public static <T> NonBlockingReadAction<T> nonBlocking(Callable<T> task) {
    return new NonBlockingReadAction<>(task);
  }
}
