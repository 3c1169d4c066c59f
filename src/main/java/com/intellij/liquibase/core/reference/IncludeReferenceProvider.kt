/*
 * References the file of include and the folder of includeAll, resolved through
 * resolveIncludePath. A path that resolves nowhere gets quick fixes from each supporting
 * framework. They are given a NewFileLocation made from a root directory, the path's folders and
 * its file name.
 */
package com.intellij.liquibase.core.reference

import com.intellij.codeInsight.daemon.quickFix.NewFileLocation
import com.intellij.codeInsight.daemon.quickFix.TargetDirectory
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.LocalQuickFixProvider
import com.intellij.liquibase.core.extension.LiquibaseFrameworkContextProvider
import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.liquibase.core.resolveIncludePath
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext

/**
 * The file of an include and the folder of an includeAll. An include of a file that does not
 * exist offers the frameworks' quick fixes that create it.
 */
class IncludeReferenceProvider : XmlLiquibaseReferenceProvider {
    /**
     * One reference type covers both tags, because both resolve their path the same way.
     */
    override val referenceElementPattern: ElementPattern<out PsiElement>
        get() = StandardPatterns.or(tagWithAttributePattern("include", "file"), tagWithAttributePattern("includeAll", "path"))

    override fun createReferenceProvider(): PsiReferenceProvider = object : LiquibasePsiReferenceProvider() {
        // The cast holds because the pattern matches only attribute values.
        override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
            arrayOf(IncludeReference(element as XmlAttributeValue))
    }

    /**
     * The reference is not soft, so a path that resolves nowhere counts as an error.
     */
    private class IncludeReference(element: XmlAttributeValue) :
        PsiReferenceBase<PsiElement>(element, ElementManipulators.getValueTextRange(element), false), LocalQuickFixProvider {

        /**
         * Read on each access, so it follows edits to the value.
         */
        private val path get() = (myElement as XmlAttributeValue).value

        private val includingFile: VirtualFile? get() = myElement.containingFile?.virtualFile

        override fun resolve(): PsiElement? {
            // Null when the including file is not on disk or the path names nothing.
            val target = resolveIncludePath(includingFile ?: return null, path) ?: return null
            val psiManager = PsiManager.getInstance(myElement.project)
            return if (target.isDirectory) psiManager.findDirectory(target) else psiManager.findFile(target)
        }

        /**
         * No completion variants are offered.
         */
        override fun getVariants(): Array<Any> = emptyArray()

        /**
         * The new file goes under the class-path root of the including file, or next to it when
         * the include is relative to the changelog file.
         */
        override fun getQuickFixes(): Array<LocalQuickFix> {
            val file = includingFile ?: return emptyArray()
            // A blank path or one that already resolves needs no file created.
            if (path.isBlank() || resolve() != null) return emptyArray()
            val project = myElement.project
            // The value's parent is the attribute and its parent the tag. Only the exact text
            // "true" counts.
            val relativeToFile = (myElement.parent?.parent as? XmlTag)?.getAttributeValue("relativeToChangelogFile") == "true"
            // Otherwise the root is the module source root that strictly contains the file,
            // falling back to the file's folder. For src/main/resources/db/master.xml, the root is
            // src/main/resources.
            val root = if (relativeToFile) file.parent else ModuleUtilCore.findModuleForFile(file, project)
                ?.let { ModuleRootManager.getInstance(it).sourceRoots.firstOrNull { root -> VfsUtilCore.isAncestor(root, file, true) } }
                ?: file.parent
            // Without a PSI directory for the root, no fix is offered.
            val directory = PsiManager.getInstance(project).findDirectory(root) ?: return emptyArray()
            // "classpath:db/changes/001.xml" gives the folders db and changes under the root and
            // the name 001.xml.
            val segments = path.removePrefix("classpath:").trim('/').split('/')
            val location = NewFileLocation(listOf(TargetDirectory(directory)), segments.dropLast(1).toTypedArray(), segments.last())
            // Every framework that supports Liquibase adds its own fixes for the same location.
            return LiquibaseFrameworkContextProvider.getSupported(project)
                .flatMap { it.createChangelogQuickFixes(myElement, location) }
                .toTypedArray()
        }
    }
}
