package com.intellij.liquibase.core.reference.provider;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;
import java.util.Objects;

/**
 * Base of the changelog reference providers. It is Java so that subclasses may declare their
 * result with or without nullable elements; null elements are dropped.
 */
public abstract class LiquibasePsiReferenceProvider extends PsiReferenceProvider {

    @Override
    public PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context) {
        return Arrays.stream(doGetReferencesByElement(element, context)).filter(Objects::nonNull).toArray(PsiReference[]::new);
    }

    public abstract PsiReference[] doGetReferencesByElement(PsiElement element, ProcessingContext context);
}
