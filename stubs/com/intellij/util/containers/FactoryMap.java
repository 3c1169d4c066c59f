// Stand-in for the IDE host: a map that computes missing values on demand.
package com.intellij.util.containers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class FactoryMap {
  public static <K, V> Map<K, V> create(Function<? super K, ? extends V> computeValue) {
    return new ConcurrentHashMap<>() {
      @SuppressWarnings("unchecked")
      @Override
      public V get(Object key) {
        V value = super.get(key);
        if (value != null) return value;
        V computed = computeValue.apply((K) key);
        if (computed == null) return null;
        V previous = putIfAbsent((K) key, computed);
        return previous != null ? previous : computed;
      }
    };
  }
}
