// Stand-in for the IDE host: a project action whose update and perform steps receive the project.
package com.intellij.jpa.jpb.model.action

import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

abstract class JpbProjectAction : AnAction() {

    override fun update(e: AnActionEvent) {
        val project = e.project
        val framework = e.getData(StructureKeys.ORM_FRAMEWORK)
        if (project == null || framework != null && !isFrameworkSupported(project, framework)) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        customUpdate(e, project)
    }

    override fun actionPerformed(e: AnActionEvent) {
        doActionPerformed(e, e.project ?: return)
    }

    protected open fun customUpdate(e: AnActionEvent, project: Project) {
        e.presentation.isEnabledAndVisible = true
    }

    protected abstract fun doActionPerformed(e: AnActionEvent, project: Project)

    protected open fun isFrameworkSupported(project: Project, ormFramework: OrmFramework): Boolean = true

    /** The directory chosen in the project view, or the one holding the selected element or file. */
    protected open fun getSelectedDirectory(e: AnActionEvent?): PsiDirectory? {
        e ?: return null
        e.getData(LangDataKeys.IDE_VIEW)?.directories?.firstOrNull()?.let { return it }
        val element = e.getData(CommonDataKeys.PSI_ELEMENT)
        if (element is PsiDirectory) return element
        return e.getData(CommonDataKeys.PSI_FILE)?.containingDirectory
    }

    fun isActionInPlace(e: AnActionEvent, place: String): Boolean = e.place == place

    @JvmName("isEventInPlace")
    protected fun AnActionEvent.isActionInPlace(place: String): Boolean = this.place == place

    protected fun AnActionEvent.isActionInPlaces(vararg places: String): Boolean = place in places
}
