// Stand-in for the IDE host: keeps cached values in user data; a value is computed again when a dependency's count moved.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();
  private static final Map<Class<?>, Key<CachedValue<?>>> KEYS = new ConcurrentHashMap<>();

  public static CachedValuesManager getManager(Project project) {
    // One manager serves all projects, where the IDE keeps one per project.
    return INSTANCE;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T> T getCachedValue(UserDataHolder holder, CachedValueProvider<T> provider) {
    Key key = KEYS.computeIfAbsent(provider.getClass(), c -> Key.create("cached " + c.getName()));
    return getCachedValue(holder, (Key<CachedValue<T>>) key, provider, false);
  }

  /**
   * trackValue is ignored here, whereas the IDE then also watches the value itself for changes.
   */
  public <T> T getCachedValue(UserDataHolder holder, Key<CachedValue<T>> key, CachedValueProvider<T> provider, boolean trackValue) {
    CachedValue<T> value = holder.getUserData(key);
    if (!(value instanceof Cached<T> cached) || cached.outdated()) {
      value = new Cached<>(provider.compute());
      holder.putUserData(key, value);
    }
    return value.getValue();
  }

  private static final class Cached<T> implements CachedValue<T> {
    private final CachedValueProvider.Result<T> result;
    private final long[] stamps;

    Cached(CachedValueProvider.Result<T> result) {
      this.result = result;
      stamps = stamps(result.getDependencyItems());
    }

    boolean outdated() {
      return !java.util.Arrays.equals(stamps, stamps(result.getDependencyItems()));
    }

    private static long[] stamps(Object[] dependencies) {
      long[] stamps = new long[dependencies.length];
      for (int i = 0; i < dependencies.length; i++) {
        Object d = dependencies[i];
        stamps[i] = d instanceof ModificationTracker t ? t.getModificationCount()
          : d instanceof PsiFile f ? f.getModificationStamp()
          : d instanceof PsiElement e && e.getContainingFile() != null ? e.getContainingFile().getModificationStamp() : 0;
      }
      return stamps;
    }

    @Override
    public T getValue() {
      return result.getValue();
    }
  }
}
