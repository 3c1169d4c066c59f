// Stand-in for the IDE host: what an action event has selected, in terms of entities and source roots.
@file:JvmName("ActionUtils")

package com.intellij.jpa.jpb.model.action

import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiClass
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

/**
 * The entities of the given frameworks that the event points at: the selected structure node, the whole selected
 * persistence unit, the selected class, or the classes in the selected file or directory.
 */
fun AnActionEvent.getActionOrmEntities(frameworks: List<OrmFramework>, edt: Boolean = false): List<OrmEntity> =
    if (edt) collectOrmEntities(this, frameworks)
    else ReadAction.compute<List<OrmEntity>, RuntimeException> { collectOrmEntities(this, frameworks) }

@JvmName("getActionOrmEntitiesOf")
fun getActionOrmEntities(e: AnActionEvent, frameworks: List<OrmFramework>): List<OrmEntity> =
    e.getActionOrmEntities(frameworks)

private fun collectOrmEntities(e: AnActionEvent, frameworks: List<OrmFramework>): List<OrmEntity> {
    val project = e.project ?: return emptyList()
    val node = e.getData(StructureKeys.STRUCTURE_NODE)?.element
    if (node is OrmEntity) return if (node.ormFramework in frameworks) listOf(node) else emptyList()
    e.getData(StructureKeys.ORM_UNIT)?.let { unit ->
        return if (unit.ormFramework in frameworks) unit.entities.toList() else emptyList()
    }
    val entities = frameworks.flatMap { OrmUnitsProvider.getForFramework(it).getUnits(project) }.flatMap { it.entities }
    val selectedClass = e.getData(CommonDataKeys.PSI_ELEMENT) as? PsiClass
    if (selectedClass != null) {
        return entities.filter { it.classPsiPointer?.element?.qualifiedName == selectedClass.qualifiedName }.distinct()
    }
    val selectedPath = e.getData(CommonDataKeys.VIRTUAL_FILE)?.path ?: return emptyList()
    return entities.filter {
        val path = it.classPsiPointer?.element?.containingFile?.virtualFile?.path
        path != null && (path == selectedPath || path.startsWith("$selectedPath/"))
    }.distinct()
}

fun AnActionEvent.isEntitiesSelectedInTree(): Boolean = getData(StructureKeys.STRUCTURE_NODE)?.element is OrmEntity

/** Whether the selected file lies under a source root of its module that has one of the given types. */
fun isUnderSourceRootOfType(e: AnActionEvent, vararg types: JpsModuleSourceRootType<*>): Boolean {
    val project = e.project ?: return false
    val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return false
    val module = ModuleUtilCore.findModuleForFile(file, project) ?: return false
    return ModuleRootManager.getInstance(module).getSourceRoots(types.toSet())
        .any { file.path == it.path || file.path.startsWith(it.path + "/") }
}

@JvmName("isEventUnderSourceRootOfType")
fun AnActionEvent.isUnderSourceRootOfType(vararg types: JpsModuleSourceRootType<*>): Boolean =
    isUnderSourceRootOfType(this, *types)
