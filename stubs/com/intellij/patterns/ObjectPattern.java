// Stand-in for the IDE host: a pattern made of a class and a list of conditions.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
  private final Class<T> type;
  private final List<Predicate<T>> conditions = new ArrayList<>();

  protected ObjectPattern(Class<T> type) {
    this.type = type;
  }

  @SuppressWarnings("unchecked")
  protected Self with(Predicate<T> condition) {
    conditions.add(condition);
    return (Self) this;
  }

  @Override
  public boolean accepts(Object o) {
    if (!type.isInstance(o)) return false;
    for (Predicate<T> condition : conditions) if (!condition.test(type.cast(o))) return false;
    return true;
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    // The context is dropped here; the IntelliJ pattern hands it to each condition, which may
    // store values in it.
    return accepts(o);
  }
}
