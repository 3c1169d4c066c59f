// Stand-in for the IDE host: reports an exception to the log.
package com.intellij.jpa.jpb.model.backend.events;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public class ExceptionEvent {
  private final String message;
  private final Throwable exception;

  public ExceptionEvent(String message, Throwable exception) {
    this.message = message;
    this.exception = exception;
  }

  public void post(Project project) { Logger.getInstance(ExceptionEvent.class).error(message, exception); }
}
