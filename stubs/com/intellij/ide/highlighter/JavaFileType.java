// Stand-in for the IDE host: Java source files.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

public final class JavaFileType implements FileType {
  public static final JavaFileType INSTANCE = new JavaFileType();

  @Override
  public String getName() {
    return "JAVA";
  }

  @Override
  public String getDefaultExtension() {
    return "java";
  }
}
