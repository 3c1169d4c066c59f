// Stand-in for the IDE host: a component whose state is kept by the host.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
