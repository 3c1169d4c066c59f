// Stand-in for the IDE host: a file chooser dialog (JFileChooser) driven by a descriptor.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import java.awt.Component;
import java.io.File;

public final class FileChooser {
  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
    // This stub always shows a Swing JFileChooser and never reads isForcedToUseIdeaFileChooser,
    // unlike the IDE, which picks between its own chooser and the system's native dialog.
    JFileChooser chooser = new JFileChooser();
    VirtualFile start = toSelect != null ? toSelect : descriptor.getRoots().isEmpty() ? null : descriptor.getRoots().get(0);
    if (start == null && project != null && project.getBasePath() != null) start = LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
    if (start != null) {
      File file = VfsUtilCore.virtualToIoFile(start);
      if (start.isDirectory()) chooser.setCurrentDirectory(file);
      else chooser.setSelectedFile(file);
    }
    chooser.setFileSelectionMode(descriptor.isChooseFolders() ? descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES
                                                                                           : JFileChooser.DIRECTORIES_ONLY
                                                              : JFileChooser.FILES_ONLY);
    chooser.setFileHidingEnabled(!descriptor.isShowHiddenFiles());
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileFilter(new FileFilter() {
      @Override
      public boolean accept(File file) {
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
        return virtualFile != null && descriptor.isFileVisible(virtualFile, descriptor.isShowHiddenFiles());
      }

      @Override
      public String getDescription() {
        return descriptor.getExtensionFilterDescription() != null ? descriptor.getExtensionFilterDescription() : "Files";
      }
    });
    while (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
      VirtualFile chosen = LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile());
      if (descriptor.isFileSelectable(chosen)) return chosen;
      JOptionPane.showMessageDialog(parent, "This file cannot be selected here.", "Select File", JOptionPane.WARNING_MESSAGE);
    }
    return null;
  }
}
