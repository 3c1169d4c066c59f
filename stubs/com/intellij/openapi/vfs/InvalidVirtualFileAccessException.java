// Stand-in for the IDE host: thrown on access to a file that no longer exists.
package com.intellij.openapi.vfs;

public class InvalidVirtualFileAccessException extends RuntimeException {
  public InvalidVirtualFileAccessException(VirtualFile file) {
    super("Accessing invalid virtual file: " + file.getPath());
  }
}
