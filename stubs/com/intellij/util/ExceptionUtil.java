// Stand-in for the IDE host: exception helpers.
package com.intellij.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {
  public static Throwable getRootCause(Throwable e) {
    while (e.getCause() != null && e.getCause() != e) e = e.getCause();
    return e;
  }

  public static String getNonEmptyMessage(Throwable e, String defaultMessage) {
    String message = e.getMessage();
    return message == null || message.isBlank() ? defaultMessage : message;
  }

  public static String getThrowableText(Throwable e) {
    StringWriter writer = new StringWriter();
    e.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
}
