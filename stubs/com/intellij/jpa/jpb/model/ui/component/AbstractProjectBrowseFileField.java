// Stand-in for the IDE host: a path field of a project whose browse button opens a file chooser.
package com.intellij.jpa.jpb.model.ui.component;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JLabel;
import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.stream.Collectors;

public abstract class AbstractProjectBrowseFileField extends TextFieldWithBrowseButton {
  protected final Project myProject;
  private final Module module;
  private final FileChooserDescriptor descriptor;
  private JLabel comment;

  protected AbstractProjectBrowseFileField(Project project, Module module, FileChooserDescriptor descriptor) {
    myProject = project;
    this.module = module;
    this.descriptor = descriptor;
  }

  public Module getModule() {
    return module;
  }

  /**
   * Lets the browse button choose into the text field. A choice under one of the relative roots is written relative to
   * it, and a comment line below the field names those roots.
   */
  public void createFileTextField() {
    VirtualFile[] roots = getRelativeRoots();
    addActionListener(e -> {
      String text = getText().trim();
      VirtualFile current = text.isEmpty() ? null : LocalFileSystem.getInstance().findFileByPath(text);
      VirtualFile chosen = FileChooser.chooseFile(descriptor, this, myProject, current);
      if (chosen != null) setText(toText(chosen, roots));
    });
    if (roots.length > 0) {
      comment = new JLabel("Relative to " + Arrays.stream(roots).map(VirtualFile::getPath).collect(Collectors.joining(", ")));
      add(comment, BorderLayout.SOUTH);
    }
  }

  public boolean hasComment() {
    return comment != null;
  }

  protected VirtualFile[] getRelativeRoots() {
    return ProjectBrowseDirectoryField.guessRoots(myProject, module);
  }

  private static String toText(VirtualFile chosen, VirtualFile[] roots) {
    for (VirtualFile root : roots) {
      if (VfsUtilCore.isAncestor(root, chosen, true)) return VfsUtilCore.getRelativePath(chosen, root);
    }
    return chosen.getPath();
  }
}
