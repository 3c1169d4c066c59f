package com.intellij.liquibase.core.structure.model

import com.intellij.ide.structureView.logical.LogicalStructureElementsProvider
import com.intellij.ide.structureView.logical.model.LogicalContainer
import com.intellij.liquibase.core.resolveIncludePath
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlFile

/**
 * A changelog file in the logical structure view, with the files its include and includeAll tags
 * bring in; its elements are the models of the changelogs those tags name.
 */
data class LiquibaseFileLogicalModel(val file: PsiFile) : LogicalContainer<LiquibaseFileLogicalModel> {

    override fun getElements(): List<LiquibaseFileLogicalModel> =
        getIncludes().flatMap { it.includedFiles }
            .flatMap { psiFile -> LogicalStructureElementsProvider.getProviders(psiFile).flatMap { it.getElements(psiFile) } }
            .filterIsInstance<LiquibaseFileLogicalModel>()

    fun getIncludes(): List<Include> {
        val rootTag = (file as? XmlFile)?.rootTag ?: return emptyList()
        val virtualFile = file.virtualFile ?: return emptyList()
        val psiManager = PsiManager.getInstance(file.project)
        return rootTag.subTags.mapNotNull { tag ->
            val path = when (tag.localName) {
                "include" -> tag.getAttributeValue("file")
                "includeAll" -> tag.getAttributeValue("path")
                else -> null
            } ?: return@mapNotNull null
            val target = resolveIncludePath(virtualFile, path)
            val files = when {
                target == null -> emptyList()
                target.isDirectory -> psiManager.findDirectory(target)?.files?.asList().orEmpty()
                else -> listOfNotNull(psiManager.findFile(target))
            }
            Include(tag.localName, path, files)
        }
    }

    /**
     * One include or includeAll tag and the files it names.
     */
    data class Include(val tagName: String, val path: String, val includedFiles: Collection<PsiFile>)
}
