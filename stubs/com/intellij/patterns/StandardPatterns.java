// Stand-in for the IDE host: combinations of patterns.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public final class StandardPatterns {
  @SafeVarargs
  public static <T> ElementPattern<T> or(ElementPattern<? extends T>... patterns) {
    return new ElementPattern<>() {
      @Override
      public boolean accepts(Object o) {
        for (ElementPattern<? extends T> pattern : patterns) if (pattern.accepts(o)) return true;
        return false;
      }

      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        for (ElementPattern<? extends T> pattern : patterns) if (pattern.accepts(o, context)) return true;
        return false;
      }
    };
  }
}
