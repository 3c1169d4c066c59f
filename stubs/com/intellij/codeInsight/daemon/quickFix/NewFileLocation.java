// Stand-in for the IDE host: where a missing file would be created: candidate directories, the folders below them and the file name.
package com.intellij.codeInsight.daemon.quickFix;

import java.util.List;

public class NewFileLocation {
  private final List<TargetDirectory> directories;
  private final String[] subdirectories;
  private final String newFileName;

  public NewFileLocation(List<TargetDirectory> directories, String[] subdirectories, String newFileName) {
    this.directories = directories;
    this.subdirectories = subdirectories;
    this.newFileName = newFileName;
  }

  public NewFileLocation(List<TargetDirectory> directories, String newFileName) {
    this(directories, new String[0], newFileName);
  }

  public List<TargetDirectory> getDirectories() {
    return directories;
  }

  public String[] getSubdirectories() {
    return subdirectories;
  }

  public String getNewFileName() {
    return newFileName;
  }
}
