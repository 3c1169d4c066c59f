// Stand-in for the IDE host: a reference over a range of an element's text.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.xml.XmlAttribute;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private final TextRange rangeInElement;
  private final boolean soft;

  public PsiReferenceBase(T element, TextRange rangeInElement, boolean soft) {
    myElement = element;
    this.rangeInElement = rangeInElement;
    this.soft = soft;
  }

  public PsiReferenceBase(T element, TextRange rangeInElement) {
    this(element, rangeInElement, false);
  }

  public PsiReferenceBase(T element, boolean soft) {
    this(element, ElementManipulators.getValueTextRange(element), soft);
  }

  public PsiReferenceBase(T element) {
    this(element, false);
  }

  @Override
  public T getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    return rangeInElement;
  }

  public String getValue() {
    return rangeInElement.substring(myElement.getText());
  }

  @Override
  public String getCanonicalText() {
    return getValue();
  }

  /** Writes the new name over the range; an attribute value is rewritten through its attribute. */
  @Override
  public PsiElement handleElementRename(String newElementName) {
    String text = myElement.getText();
    String renamed = text.substring(0, rangeInElement.getStartOffset()) + newElementName + text.substring(rangeInElement.getEndOffset());
    // Only an XML attribute value is written back here, with its first and last characters dropped
    // as quotes; other elements come back unchanged, unlike IntelliJ, which edits them through
    // their element manipulator.
    if (myElement.getParent() instanceof XmlAttribute attribute) {
      attribute.setValue(renamed.substring(1, renamed.length() - 1));
      return attribute.getValueElement();
    }
    return myElement;
  }

  @Override
  public boolean isSoft() {
    return soft;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getValue() + ")";
  }
}
