// Stand-in for the IDE host: one cache key per name.
package com.intellij.jpa.jpb.model.core;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.util.CachedValue;

import java.util.concurrent.ConcurrentHashMap;

@Service(Service.Level.PROJECT)
public final class CacheKeyStore {
  private final ConcurrentHashMap<String, Key<?>> keys = new ConcurrentHashMap<>();

  public CacheKeyStore(Project project) {}

  public static CacheKeyStore getInstance(Project project) { return project.getService(CacheKeyStore.class); }

  @SuppressWarnings("unchecked")
  public <T> Key<CachedValue<T>> getKey(String name) {
    return (Key<CachedValue<T>>) keys.computeIfAbsent(name, Key::create);
  }
}
