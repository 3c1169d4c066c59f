// Stand-in for the IDE host: something to release when its owner goes away.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
