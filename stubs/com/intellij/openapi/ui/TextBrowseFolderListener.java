// Stand-in for the IDE host: lets a browse button choose a file into its text field.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TextBrowseFolderListener implements ActionListener {
  private final FileChooserDescriptor myDescriptor;
  private TextFieldWithBrowseButton myOwner;

  public TextBrowseFolderListener(FileChooserDescriptor descriptor) {
    myDescriptor = descriptor;
  }

  void setOwnerComponent(TextFieldWithBrowseButton owner) {
    myOwner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String text = myOwner.getText().trim();
    VirtualFile current = text.isEmpty() ? null : LocalFileSystem.getInstance().findFileByPath(text);
    VirtualFile chosen = FileChooser.chooseFile(myDescriptor, myOwner, null, current);
    // Writes the path with '/' separators as getPath gives it, while the IDE writes it with the
    // system's own separators.
    if (chosen != null) myOwner.setText(chosen.getPath());
  }
}
