// Stand-in for the IDE host: receiver of a component's context data.
package com.intellij.openapi.actionSystem;

public interface DataSink {
  <T> void set(DataKey<T> key, T data);
}
