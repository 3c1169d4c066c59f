// Stand-in for the IDE host: the module of a PSI element.
@file:JvmName("ModuleUtil")
package com.intellij.jpa.jpb.model.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement

fun PsiElement.module(): Module? = ModuleUtilCore.findModuleForPsiElement(this)

val PsiElement.module: Module?
  get() = ModuleUtilCore.findModuleForPsiElement(this)
