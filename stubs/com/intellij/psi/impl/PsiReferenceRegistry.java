// Stand-in for the IDE host: the reference providers of the registered contributors, and the references at a caret.
package com.intellij.psi.impl;

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public final class PsiReferenceRegistry {
  private static final ExtensionPointName<PsiReferenceContributor> CONTRIBUTORS = ExtensionPointName.create("com.intellij.psi.referenceContributor");

  private record Registration(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider, double priority) {
  }

  private static List<Registration> registrations;

  private static synchronized List<Registration> registrations() {
    if (registrations == null) {
      List<Registration> list = new ArrayList<>();
      PsiReferenceRegistrar registrar = (pattern, provider, priority) -> list.add(new Registration(pattern, provider, priority));
      for (PsiReferenceContributor contributor : CONTRIBUTORS.getExtensionList()) contributor.registerReferenceProviders(registrar);
      list.sort((a, b) -> Double.compare(b.priority(), a.priority()));
      registrations = list;
    }
    return registrations;
  }

  /** The references of every provider whose pattern accepts the element. */
  public static PsiReference[] getReferencesFromProviders(PsiElement element) {
    List<PsiReference> result = new ArrayList<>();
    for (Registration registration : registrations()) {
      ProcessingContext context = new ProcessingContext();
      if (!registration.pattern().accepts(element, context)) continue;
      for (PsiReference reference : registration.provider().getReferencesByElement(element, context)) {
        if (reference != null) result.add(reference);
      }
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }

  /** The references whose range holds the offset, from the innermost element at the offset outwards. */
  public static List<PsiReference> findReferencesAt(PsiFile file, int offset) {
    List<PsiReference> result = new ArrayList<>();
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    for (; element != null && !(element instanceof PsiFile); element = element.getParent()) {
      int start = element.getTextRange().getStartOffset();
      for (PsiReference reference : element.getReferences()) {
        TextRange range = reference.getRangeInElement().shiftRight(start);
        if (range.containsOffset(offset)) result.add(reference);
      }
      if (!result.isEmpty()) break;
    }
    return result;
  }

  /** The completion variants of a reference; plain strings become lookup elements. */
  public static List<LookupElement> getVariants(PsiReference reference) {
    List<LookupElement> result = new ArrayList<>();
    for (Object variant : reference.getVariants()) {
      result.add(variant instanceof LookupElement lookup ? lookup : LookupElementBuilder.create(String.valueOf(variant)));
    }
    return result;
  }

  /** The fixes a reference offers; empty when it has none. */
  public static List<LocalQuickFix> getQuickFixes(PsiReference reference) {
    return reference instanceof LocalQuickFixProvider provider && provider.getQuickFixes() != null ? List.of(provider.getQuickFixes()) : List.of();
  }

  /** Applies a fix to the problem of an unresolved reference. */
  public static void applyFix(LocalQuickFix fix, PsiReference reference) {
    fix.applyFix(reference.getElement().getProject(), reference::getElement);
  }

  /** The message shown when a reference resolves to nothing. */
  public static String getUnresolvedMessage(PsiReference reference) {
    if (reference instanceof EmptyResolveMessageProvider provider) {
      return provider.getUnresolvedMessagePattern().replace("{0}", reference.getCanonicalText());
    }
    return "Cannot resolve '" + reference.getCanonicalText() + "'";
  }
}
