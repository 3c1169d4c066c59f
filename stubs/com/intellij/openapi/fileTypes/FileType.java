// Stand-in for the IDE host: a kind of file, known by name and extension.
package com.intellij.openapi.fileTypes;

public interface FileType {
  String getName();

  String getDefaultExtension();
}
