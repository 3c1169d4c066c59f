// Stand-in for the IDE host: a directory on disk as PSI.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PsiDirectoryImpl extends PsiNode implements PsiDirectory {
  private final Project project;
  private final VirtualFile file;

  public PsiDirectoryImpl(Project project, VirtualFile file) {
    this.project = project;
    this.file = file;
  }

  private PsiManager manager() {
    return PsiManager.getInstance(project);
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public String getName() {
    return file.getName();
  }

  @Override
  public VirtualFile getVirtualFile() {
    return file;
  }

  @Override
  public boolean isDirectory() {
    return true;
  }

  @Override
  public PsiFile getContainingFile() {
    return null;
  }

  @Override
  public PsiDirectory getParent() {
    return manager().findDirectory(file.getParent());
  }

  @Override
  public PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (VirtualFile child : file.getChildren()) result.add(child.isDirectory() ? manager().findDirectory(child) : manager().findFile(child));
    return result.toArray(PsiElement[]::new);
  }

  @Override
  public PsiFile[] getFiles() {
    List<PsiFile> result = new ArrayList<>();
    for (VirtualFile child : file.getChildren()) if (!child.isDirectory()) result.add(manager().findFile(child));
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  @Override
  public PsiFile findFile(String name) {
    VirtualFile child = file.findChild(name);
    return child == null ? null : manager().findFile(child);
  }

  @Override
  public PsiFile createFile(String name) {
    // An IO failure comes out as UncheckedIOException here and in add, unlike IntelliJ, which
    // wraps it in IncorrectOperationException.
    try {
      return manager().findFile(file.createChildData(this, name));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Stores a copy of the file here, under its name, and gives the stored file. */
  @Override
  public PsiElement add(PsiElement element) {
    PsiFile source = (PsiFile) element;
    try {
      VirtualFile created = file.createChildData(this, source.getName());
      created.setBinaryContent(source.getText().getBytes(StandardCharsets.UTF_8));
      return manager().findFile(created);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public String getText() {
    return "";
  }

  @Override
  public boolean isValid() {
    return file.isValid();
  }

  @Override
  public boolean isWritable() {
    return file.isWritable();
  }

  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiDirectoryImpl d && d.file.equals(file);
  }

  @Override
  public int hashCode() {
    return file.hashCode();
  }

  @Override
  public String toString() {
    return "PsiDirectory:" + file.getPath();
  }
}
