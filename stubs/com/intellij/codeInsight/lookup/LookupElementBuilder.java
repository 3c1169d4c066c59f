// Stand-in for the IDE host: a completion item with its text, type text, icon and element.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class LookupElementBuilder extends LookupElement {
  private final String lookupString;
  private Set<String> allLookupStrings;
  private String tailText;
  private String typeText;
  private boolean caseSensitive = true;
  private PsiElement psiElement;
  private Icon icon;

  private LookupElementBuilder(String lookupString) {
    this.lookupString = lookupString;
    allLookupStrings = Set.of(lookupString);
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(lookupString);
  }

  /**
   * In this stub the grayed flag is ignored, and each with method changes this builder and returns
   * it, unlike the IntelliJ Platform, whose builder is immutable and returns a changed copy.
   */
  public LookupElementBuilder withTailText(String tailText, boolean grayed) {
    this.tailText = tailText;
    return this;
  }

  public LookupElementBuilder withTypeText(String typeText) {
    return withTypeText(typeText, false);
  }

  public LookupElementBuilder withTypeText(String typeText, boolean grayed) {
    this.typeText = typeText;
    return this;
  }

  public LookupElementBuilder withCaseSensitivity(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
    return this;
  }

  public LookupElementBuilder withPsiElement(PsiElement element) {
    psiElement = element;
    return this;
  }

  public LookupElementBuilder withIcon(Icon icon) {
    this.icon = icon;
    return this;
  }

  public LookupElementBuilder withLookupStrings(Collection<String> strings) {
    Set<String> all = new LinkedHashSet<>(allLookupStrings);
    all.addAll(strings);
    allLookupStrings = all;
    return this;
  }

  @Override
  public String getLookupString() {
    return lookupString;
  }

  @Override
  public Set<String> getAllLookupStrings() {
    return allLookupStrings;
  }

  @Override
  public PsiElement getPsiElement() {
    return psiElement;
  }

  @Override
  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  @Override
  public String toString() {
    String text = tailText == null ? lookupString : lookupString + tailText;
    return typeText == null ? text : text + "  " + typeText;
  }
}
