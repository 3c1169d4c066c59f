// Stand-in for the IDE host: a file or folder.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public abstract String getName();

  public abstract String getPath();

  public abstract VirtualFileSystem getFileSystem();

  public abstract VirtualFile getParent();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract boolean isWritable();

  public abstract VirtualFile[] getChildren();

  public abstract byte[] contentsToByteArray() throws IOException;

  public abstract void setBinaryContent(byte[] content) throws IOException;

  public abstract long getTimeStamp();

  public abstract VirtualFile createChildData(Object requestor, String name) throws IOException;

  public abstract VirtualFile createChildDirectory(Object requestor, String name) throws IOException;

  public abstract void delete(Object requestor) throws IOException;

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getUrl() {
    return getFileSystem().getProtocol() + "://" + getPath();
  }

  /**
   * Always UTF-8 in this stub, where the IntelliJ VirtualFile reports the charset set or detected
   * for that file.
   */
  public Charset getCharset() {
    return StandardCharsets.UTF_8;
  }

  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  @Override
  public String toString() {
    return getUrl();
  }
}
