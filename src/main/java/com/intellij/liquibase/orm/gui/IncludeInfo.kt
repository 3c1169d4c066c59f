package com.intellij.liquibase.orm.gui

import com.intellij.psi.PsiFile

/**
 * A written changelog that is to be included into the main changelog, as a file or as its folder.
 */
data class IncludeInfo(
    val mainChangeLog: PsiFile,
    val toIncludeChangeLog: PsiFile,
    val context: String?,
    val includeAsFolder: Boolean,
)
