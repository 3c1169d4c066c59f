// Stand-in for the IDE host: a typed key of UI context data.
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataKey<T> {
  private static final Map<String, DataKey<?>> ourKeys = new ConcurrentHashMap<>();
  private final String myName;

  private DataKey(String name) {
    myName = name;
  }

  @SuppressWarnings("unchecked")
  public static <T> DataKey<T> create(String name) {
    return (DataKey<T>)ourKeys.computeIfAbsent(name, DataKey::new);
  }

  public T getData(DataContext dataContext) {
    return dataContext.getData(this);
  }
}
