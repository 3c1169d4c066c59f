// Stand-in for the IDE host: what a file chooser may show and select.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Locale;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseJars;
  private final boolean myChooseMultiple;
  private List<VirtualFile> myRoots = List.of();
  private boolean myShowHiddenFiles;
  private boolean myForcedToUseIdeaFileChooser;
  private String myExtensionFilterDescription;
  private List<String> myExtensions;
  private Condition<? super VirtualFile> myFileFilter;

  /**
   * In this stub chooseJarContents is ignored and chooseJarsAsFiles is merged into chooseJars,
   * unlike the IDE, which keeps them apart so it can let the user browse inside a jar.
   */
  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myChooseJars = chooseJars || chooseJarsAsFiles;
    myChooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() { return myChooseFiles; }
  public boolean isChooseFolders() { return myChooseFolders; }
  public boolean isChooseMultiple() { return myChooseMultiple; }
  public List<VirtualFile> getRoots() { return myRoots; }
  public boolean isShowHiddenFiles() { return myShowHiddenFiles; }
  public String getExtensionFilterDescription() { return myExtensionFilterDescription; }
  public boolean isForcedToUseIdeaFileChooser() { return myForcedToUseIdeaFileChooser; }
  public void setForcedToUseIdeaFileChooser(boolean value) { myForcedToUseIdeaFileChooser = value; }

  public FileChooserDescriptor withExtensionFilter(String description, String... extensions) {
    myExtensionFilterDescription = description;
    myExtensions = List.of(extensions);
    return this;
  }

  public FileChooserDescriptor withRoots(VirtualFile... roots) {
    myRoots = List.of(roots);
    return this;
  }

  public FileChooserDescriptor withShowHiddenFiles(boolean showHidden) {
    myShowHiddenFiles = showHidden;
    return this;
  }

  /**
   * In this stub the argument is ignored and nothing is stored, unlike the IDE, which records
   * whether the chooser tree shows its root.
   */
  public FileChooserDescriptor withTreeRootVisible(boolean visible) {
    return this;
  }

  public FileChooserDescriptor withFileFilter(Condition<? super VirtualFile> filter) {
    myFileFilter = filter;
    return this;
  }

  /** Whether the file is listed: folders always, files by the extension filter and the file filter. */
  public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
    if (!showHiddenFiles && file.getName().startsWith(".")) return false;
    if (file.isDirectory()) return true;
    if (myExtensions != null) {
      String extension = file.getExtension();
      if (extension == null || !myExtensions.contains(extension.toLowerCase(Locale.ROOT))) return false;
    }
    return myFileFilter == null || myFileFilter.value(file);
  }

  public boolean isFileSelectable(VirtualFile file) {
    if (file == null) return false;
    boolean jar = "jar".equalsIgnoreCase(file.getExtension());
    if (file.isDirectory()) return myChooseFolders;
    return (myChooseFiles || jar && myChooseJars) && (myChooseJars || !jar) && isFileVisible(file, true);
  }
}
