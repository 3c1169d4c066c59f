// Stand-in for the IDE host: a logger over java.util.logging.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

public final class Logger {
  private final java.util.logging.Logger delegate;

  private Logger(String name) {
    delegate = java.util.logging.Logger.getLogger(name);
  }

  public static Logger getInstance(Class<?> cl) {
    return new Logger(cl.getName());
  }

  public void debug(String message) {
    delegate.fine(message);
  }

  public void info(String message) {
    delegate.info(message);
  }

  public void warn(String message) {
    delegate.warning(message);
  }

  public void warn(String message, Throwable t) {
    delegate.log(Level.WARNING, message, t);
  }

  /**
   * This only logs, while in IDE tests an error log fails the test.
   */
  public void error(String message, Throwable t) {
    delegate.log(Level.SEVERE, message, t);
  }
}
