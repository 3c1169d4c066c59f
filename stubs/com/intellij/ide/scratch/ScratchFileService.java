// Stand-in for the IDE host: scratch files live in a folder of the user's home (or the folder named by -Dhost.scratches).
package com.intellij.ide.scratch;

import java.io.File;

public final class ScratchFileService {
  private static final ScratchFileService INSTANCE = new ScratchFileService();

  public static ScratchFileService getInstance() {
    return INSTANCE;
  }

  public String getRootPath(RootType rootType) {
    String base = System.getProperty("host.scratches", System.getProperty("user.home") + "/.ide-host");
    File dir = new File(base, rootType.getId());
    dir.mkdirs();
    return dir.getPath().replace('\\', '/');
  }
}
