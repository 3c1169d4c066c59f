// Stand-in for the IDE host: offsets of PSI elements for Kotlin callers.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

val PsiElement.startOffset: Int
  get() = textRange.startOffset
