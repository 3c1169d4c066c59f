// Stand-in for the IDE host: a file that lives only in memory.
package com.intellij.testFramework;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Bytes always pass through UTF-8 here, while the IDE's memory file encodes with its own charset.
 */
public class LightVirtualFile extends VirtualFile {
  private static final VirtualFileSystem MEMORY = new VirtualFileSystem() {
    @Override
    public String getProtocol() {
      return "mock";
    }

    @Override
    public VirtualFile findFileByPath(String path) {
      return null;
    }
  };

  private final String name;
  private CharSequence content;
  private long timeStamp = System.currentTimeMillis();

  public LightVirtualFile() {
    this("");
  }

  public LightVirtualFile(String name) {
    this(name, "");
  }

  public LightVirtualFile(String name, CharSequence content) {
    this.name = name;
    this.content = content;
  }

  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    this.content = content;
    timeStamp = System.currentTimeMillis();
  }

  public CharSequence getContent() {
    return content;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPath() {
    return "/" + name;
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return MEMORY;
  }

  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean isWritable() {
    return true;
  }

  @Override
  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public byte[] contentsToByteArray() {
    return content.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public void setBinaryContent(byte[] bytes) {
    setContent(this, new String(bytes, StandardCharsets.UTF_8), true);
  }

  @Override
  public long getTimeStamp() {
    return timeStamp;
  }

  @Override
  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    throw new IOException("A memory file has no children");
  }

  @Override
  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    throw new IOException("A memory file has no children");
  }

  @Override
  public void delete(Object requestor) {
  }
}
