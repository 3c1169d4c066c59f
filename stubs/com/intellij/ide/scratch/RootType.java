// Stand-in for the IDE host: a kind of scratch root.
package com.intellij.ide.scratch;

public abstract class RootType {
  private final String id;

  protected RootType(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
