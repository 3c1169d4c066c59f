// Stand-in for the IDE host: collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public final class ContainerUtil {
  public static <T, V> List<V> map(Iterable<? extends T> items, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T item : items) result.add(mapping.apply(item));
    return result;
  }

  public static <T, V> List<V> map(T[] items, Function<? super T, ? extends V> mapping) {
    // List.of rejects null elements, so an array containing null throws NullPointerException here,
    // whereas the IntelliJ ContainerUtil passes each null on to the mapping function.
    return map(List.of(items), mapping);
  }

  public static <T> List<T> filter(Collection<? extends T> items, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T item : items) if (condition.value(item)) result.add(item);
    return result;
  }

  public static <T> boolean and(Iterable<? extends T> items, Condition<? super T> condition) {
    for (T item : items) if (!condition.value(item)) return false;
    return true;
  }

  public static <T> boolean or(Iterable<? extends T> items, Condition<? super T> condition) {
    return exists(items, condition);
  }

  public static <T> boolean or(T[] items, Condition<? super T> condition) {
    // A null element in the array throws NullPointerException through List.of, unlike the IntelliJ
    // helper, which passes nulls on to the condition.
    return exists(List.of(items), condition);
  }

  public static <T> boolean exists(Iterable<? extends T> items, Condition<? super T> condition) {
    for (T item : items) if (condition.value(item)) return true;
    return false;
  }
}
