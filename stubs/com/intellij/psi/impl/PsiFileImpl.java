// Stand-in for the IDE host: a parsed file; a physical one keeps its document in step, an in-memory one owns its document.
package com.intellij.psi.impl;

import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiModificationTracker;

public class PsiFileImpl extends PsiNode implements PsiFile {
  final Project project;
  final String name;
  final VirtualFile virtualFile;
  private Document document;
  private boolean valid = true;
  private long stamp;

  PsiFileImpl(Project project, String name, VirtualFile virtualFile) {
    this.project = project;
    this.name = name;
    this.virtualFile = virtualFile;
  }

  /** A file of the kind its type or extension names, holding the text. */
  public static PsiFileImpl create(Project project, String name, FileType type, VirtualFile file, String text) {
    String lower = name.toLowerCase();
    PsiFileImpl psiFile = type instanceof XmlFileType || lower.endsWith(".xml") ? new XmlFileImpl(project, name, file)
      : type instanceof JavaFileType || lower.endsWith(".java") ? new PsiJavaFileImpl(project, name, file)
      : new PsiFileImpl(project, name, file);
    psiFile.parse(text);
    return psiFile;
  }

  /** Builds the children from the text; a plain file is one leaf. */
  void parse(String text) {
    PsiNode leaf = new PsiNode(text);
    leaf.parent = this;
    children.add(leaf);
  }

  /** Replaces the tree by one parsed from the text; the old elements become invalid. */
  void reparse(String text) {
    for (PsiNode child : children) child.parent = null;
    children.clear();
    parse(text);
    modified();
  }

  private void modified() {
    stamp++;
    PsiModificationTracker.getInstance(project).incCounter();
  }

  void treeChanged() {
    modified();
    Document doc = virtualFile != null ? FileDocumentManager.getInstance().getDocument(virtualFile) : document;
    if (doc != null) doc.setText(getText());
  }

  /** Takes the document's text (reloaded when the file changed on disk) when it differs from the tree's. */
  public void commit() {
    Document doc = virtualFile != null ? FileDocumentManager.getInstance().getDocument(virtualFile) : document;
    if (doc != null && !doc.getText().equals(getText())) reparse(doc.getText());
  }

  public Document getDocument() {
    if (virtualFile != null) return FileDocumentManager.getInstance().getDocument(virtualFile);
    if (document == null) document = EditorFactory.getInstance().createDocument(getText());
    return document;
  }

  void invalidate() {
    valid = false;
  }

  void navigateTo(int offset, boolean requestFocus) {
    if (virtualFile == null) return;
    FileEditorManager manager = FileEditorManager.getInstance(project);
    manager.openFile(virtualFile, requestFocus);
    Editor editor = manager.getSelectedTextEditor();
    if (editor != null) editor.getCaretModel().moveToOffset(offset);
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return virtualFile;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public PsiDirectory getContainingDirectory() {
    return virtualFile == null || virtualFile.getParent() == null ? null : PsiManager.getInstance(project).findDirectory(virtualFile.getParent());
  }

  @Override
  public PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Override
  public FileType getFileType() {
    // Any file that is neither XML nor Java counts as plain text here, unlike IntelliJ, which
    // gives the type registered for the file, such as properties.
    return this instanceof XmlFileImpl ? XmlFileType.INSTANCE : this instanceof PsiJavaFileImpl ? JavaFileType.INSTANCE : PlainTextFileType.INSTANCE;
  }

  @Override
  public Language getLanguage() {
    return Language.TEXT;
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return findLeafAt(offset);
  }

  @Override
  public long getModificationStamp() {
    return stamp;
  }

  @Override
  public PsiElement copy() {
    return create(project, name, getFileType(), null, getText());
  }

  @Override
  public boolean isValid() {
    return valid && (virtualFile == null || virtualFile.isValid());
  }

  @Override
  public boolean isWritable() {
    return virtualFile == null || virtualFile.isWritable();
  }

  @Override
  public void navigate(boolean requestFocus) {
    navigateTo(0, requestFocus);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + name;
  }
}
