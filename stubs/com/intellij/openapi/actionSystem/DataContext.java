// Stand-in for the IDE host: the UI context data of an action.
package com.intellij.openapi.actionSystem;

public interface DataContext {
  <T> T getData(DataKey<T> key);
}
