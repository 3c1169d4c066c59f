/*
 * A change-log creation result that carries only an optional error, with no file or include info
 * set.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.psi.PsiFile

internal class ErrorChangeLogCreationResult(val error: Throwable? = null) : ChangeLogCreationResult<PsiFile> {
    override var file: PsiFile? = null
    override var includeInfo: IncludeInfo? = null
}
