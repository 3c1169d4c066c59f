// Stand-in for the IDE host: a node of a PSI tree; a leaf holds text, and any node's text is the concatenation of its children's.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

public class PsiNode implements PsiElement, Navigatable, Cloneable {
  PsiNode parent;
  List<PsiNode> children = new ArrayList<>();
  String text;

  public PsiNode() {
  }

  public PsiNode(String text) {
    this.text = text;
  }

  /**
   * Null here for a node outside any file, unlike the host's PSI, where getProject is declared
   * never to return null.
   */
  @Override
  public Project getProject() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    PsiNode node = this;
    while (node != null && !(node instanceof PsiFile)) node = node.parent;
    return (PsiFile) node;
  }

  @Override
  public PsiElement getParent() {
    return parent;
  }

  @Override
  public PsiElement[] getChildren() {
    return children.toArray(PsiElement[]::new);
  }

  @Override
  public PsiElement getFirstChild() {
    return children.isEmpty() ? null : children.get(0);
  }

  @Override
  public String getText() {
    if (text != null) return text;
    StringBuilder sb = new StringBuilder();
    appendText(sb);
    return sb.toString();
  }

  void appendText(StringBuilder sb) {
    if (text != null) sb.append(text);
    else for (PsiNode child : children) child.appendText(sb);
  }

  int length() {
    if (text != null) return text.length();
    int length = 0;
    for (PsiNode child : children) length += child.length();
    return length;
  }

  int startOffset() {
    if (parent == null || this instanceof PsiFile) return 0;
    int offset = parent.startOffset();
    for (PsiNode sibling : parent.children) {
      if (sibling == this) break;
      offset += sibling.length();
    }
    return offset;
  }

  @Override
  public TextRange getTextRange() {
    int start = startOffset();
    return new TextRange(start, start + length());
  }

  /**
   * Always the node's start here, while the host's PSI may give the offset of a named element's
   * name.
   */
  @Override
  public int getTextOffset() {
    return startOffset();
  }

  @Override
  public Language getLanguage() {
    PsiFile file = getContainingFile();
    return file == null ? Language.ANY : file.getLanguage();
  }

  /** The deepest node covering the offset, relative to this node's start. */
  PsiNode findLeafAt(int offset) {
    if (children.isEmpty()) return this;
    for (PsiNode child : children) {
      int length = child.length();
      if (offset < length) return child.findLeafAt(offset);
      offset -= length;
    }
    return null;
  }

  @Override
  public PsiElement copy() {
    PsiNode copy = deepCopy();
    PsiFileImpl holder = getContainingFile() instanceof XmlFileImpl ? new XmlFileImpl(getProject(), "dummy.xml", null) : new PsiFileImpl(getProject(), "dummy", null);
    copy.parent = holder;
    holder.children.add(copy);
    return copy;
  }

  PsiNode deepCopy() {
    try {
      PsiNode copy = (PsiNode) clone();
      copy.parent = null;
      copy.children = new ArrayList<>();
      for (PsiNode child : children) {
        PsiNode childCopy = child.deepCopy();
        childCopy.parent = copy;
        copy.children.add(childCopy);
      }
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Inserts a copy of the element at the index among the children and reports the change. */
  PsiNode insert(int index, PsiElement element) {
    PsiNode node = ((PsiNode) element).deepCopy();
    node.parent = this;
    children.add(index, node);
    changed();
    return node;
  }

  @Override
  public PsiElement add(PsiElement element) {
    return insert(children.size(), element);
  }

  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    return insert(anchor == null ? 0 : children.indexOf(anchor) + 1, element);
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    return insert(anchor == null ? children.size() : children.indexOf(anchor), element);
  }

  @Override
  public PsiElement replace(PsiElement newElement) {
    PsiNode oldParent = parent;
    int index = oldParent.children.indexOf(this);
    oldParent.children.remove(index);
    parent = null;
    return oldParent.insert(index, newElement);
  }

  @Override
  public void delete() {
    PsiNode oldParent = parent;
    oldParent.children.remove(this);
    parent = null;
    oldParent.changed();
  }

  /** Tells the containing file that its text changed. */
  void changed() {
    if (getContainingFile() instanceof PsiFileImpl file) file.treeChanged();
  }

  @Override
  public boolean isValid() {
    PsiFile file = getContainingFile();
    return file != null && file.isValid();
  }

  @Override
  public boolean isWritable() {
    PsiFile file = getContainingFile();
    return file != null && file.isWritable();
  }

  @Override
  public PsiReference[] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  @Override
  public void navigate(boolean requestFocus) {
    PsiFile file = getContainingFile();
    if (file instanceof PsiFileImpl impl) impl.navigateTo(getTextOffset(), requestFocus);
  }

  @Override
  public boolean canNavigate() {
    PsiFile file = getContainingFile();
    return file != null && file.getVirtualFile() != null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getText();
  }
}
