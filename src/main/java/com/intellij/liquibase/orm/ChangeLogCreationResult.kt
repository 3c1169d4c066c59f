/*
 * Holds the written change log file and optional include information.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.psi.PsiFile

interface ChangeLogCreationResult<T : PsiFile> {
    var file: T?
    var includeInfo: IncludeInfo?
}
