// Stand-in for the IDE host: the kind of a module source root.
package org.jetbrains.jps.model.module;

public abstract class JpsModuleSourceRootType<P> {
  private final boolean forTests;

  protected JpsModuleSourceRootType(boolean forTests) {
    this.forTests = forTests;
  }

  public boolean isForTests() {
    return forTests;
  }
}
