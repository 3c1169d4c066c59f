// Stand-in for the IDE host: the root of scratch files.
package com.intellij.ide.scratch;

public final class ScratchRootType extends RootType {
  private static final ScratchRootType INSTANCE = new ScratchRootType();

  private ScratchRootType() {
    super("scratches");
  }

  public static ScratchRootType getInstance() {
    return INSTANCE;
  }
}
