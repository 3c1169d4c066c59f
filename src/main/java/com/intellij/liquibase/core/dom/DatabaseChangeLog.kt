/*
 * Wraps a databaseChangeLog tag as a DOM element written by hand over the PSI, with no state of
 * its own beyond the tag. Every list and value is recomputed from the tag's direct subtags and
 * attributes on each read, so it follows edits to the file. Include and IncludeAll resolve their
 * paths with resolveIncludePath, starting from the including file's folder and going upward. A
 * target counts only when it is an XML file whose root is databaseChangeLog. Property exposes
 * attribute views that read and write the tag directly. Equality follows the tag, because wrappers
 * are made anew on every access.
 */
package com.intellij.liquibase.core.dom

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.core.resolveIncludePath
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.util.xml.GenericValue

/**
 * The databaseChangeLog root tag of a changelog XML file: its includes, includeAll folders,
 * changesets and properties. DatabaseChangeLogDescription registers it for the DOM.
 */
class DatabaseChangeLog(private val tag: XmlTag) : DomElement {
    override fun getXmlTag(): XmlTag = tag

    override fun getXmlElement(): XmlElement = tag

    /**
     * Only direct includeAll children of the root count; nested tags are not searched.
     */
    val includedDirectories: List<IncludeAll>
        get() = tag.findSubTags("includeAll").map { IncludeAll(it) }

    val includedFiles: List<Include>
        get() = tag.findSubTags("include").map { Include(it) }

    val properties: List<Property>
        get() = tag.findSubTags("property").map { Property(it) }

    /**
     * The path of the changelog file.
     */
    val path: String
        get() = tag.containingFile?.virtualFile?.path ?: ""

    /**
     * Only direct changeSet children count.
     */
    fun hasChangeSets(): Boolean = tag.findSubTags("changeSet").isNotEmpty()

    /**
     * Adds a property tag at the index among the property tags (after the last one when the index
     * is their count).
     */
    fun addProperty(index: Int): Property {
        // The index counts property tags only. Index 0 puts the new tag before the first property,
        // even when other tags come earlier.
        val existing = tag.findSubTags("property")
        // The new tag is detached and enters the file only through one of the add calls below.
        val newTag = tag.createChildTag("property", null, null, false)
        // With three properties, index 1 goes before the second, and index 3 or more goes after
        // the third. With no properties, the tag is appended as the last subtag, whatever the
        // index.
        val added = when {
            index < existing.size -> tag.addBefore(newTag, existing[index])
            existing.isNotEmpty() -> tag.addAfter(newTag, existing.last())
            else -> tag.addSubTag(newTag, true)
        } as XmlTag
        // Wraps the tag as it was added to the file, not the detached one.
        return Property(added)
    }

    /**
     * Two wrappers of one tag are equal, so lists rebuilt on each read still compare as expected.
     */
    override fun equals(other: Any?): Boolean = other is DatabaseChangeLog && other.tag == tag

    override fun hashCode(): Int = tag.hashCode()

    /**
     * An include tag; its changelog is the XML changelog its file attribute names.
     */
    class Include(private val tag: XmlTag) : DomElement {
        override fun getXmlTag(): XmlTag = tag

        override fun getXmlElement(): XmlElement = tag

        // Resolved on each getValue. It gives null when file is missing, names nothing, names a
        // non-XML file, or names a file whose root is not databaseChangeLog.
        val includedChangeLog: GenericValue<DatabaseChangeLog>
            get() = ComputedValue { tag.getAttributeValue("file")?.let { changeLogOf(tag, it) } }
    }

    /**
     * An includeAll tag; its changelogs are the XML changelogs in the folder its path names.
     */
    class IncludeAll(private val tag: XmlTag) : DomElement {
        override fun getXmlTag(): XmlTag = tag

        override fun getXmlElement(): XmlElement = tag

        val includedChangeLogs: GenericValue<List<DatabaseChangeLog>>
            get() = ComputedValue {
                // Only an existing directory counts; a path that names a file gives null.
                val folder = tag.getAttributeValue("path")?.let { resolve(tag, it) }
                // Only the folder's direct files are read, not subfolders. YAML, JSON and SQL
                // changelogs there are skipped.
                folder?.files?.mapNotNull { (it as? XmlFile)?.rootTag?.toChangeLog() }
            }
    }

    /**
     * A property tag with its name, value and dbms attributes.
     */
    class Property(private val tag: XmlTag) : DomElement {
        override fun getXmlTag(): XmlTag = tag

        override fun getXmlElement(): XmlElement = tag

        /**
         * Each read makes a new view that reads and writes the attribute on the tag itself.
         */
        val name: GenericAttributeValue<String> get() = AttributeValue(tag, "name")

        val value: GenericAttributeValue<String> get() = AttributeValue(tag, "value")

        val dbms: GenericAttributeValue<String> get() = AttributeValue(tag, "dbms")
    }

    /**
     * compute runs on every getValue, so nothing is cached between calls.
     */
    private class ComputedValue<T>(private val compute: () -> T?) : GenericValue<T> {
        override fun getValue(): T? = compute()

        override fun getStringValue(): String? = getValue()?.toString()
    }

    private class AttributeValue(private val tag: XmlTag, private val name: String) : GenericAttributeValue<String> {
        override fun getValue(): String? = tag.getAttributeValue(name)

        override fun getStringValue(): String? = getValue()

        override fun setValue(value: String?) {
            tag.setAttribute(name, value)
        }

        override fun getXmlTag(): XmlTag = tag

        override fun getXmlAttribute(): XmlAttribute? = tag.getAttribute(name)
    }

    companion object {
        /**
         * Shares the constant with isLiquibaseChangeLog, so the DOM description and the content
         * check agree on the root tag.
         */
        const val ROOT_TAG = LiquibaseConstant.DATABASE_CHANGE_LOG

        /**
         * Compares the local name, so a namespace prefix on the root tag does not matter.
         */
        private fun XmlTag.toChangeLog(): DatabaseChangeLog? = if (localName == ROOT_TAG) DatabaseChangeLog(this) else null

        /**
         * Null unless the path resolves to a directory that exists.
         */
        private fun resolve(tag: XmlTag, path: String) = tag.containingFile?.virtualFile
            ?.let { resolveIncludePath(it, path) }
            ?.let { if (it.isDirectory) PsiManager.getInstance(tag.project).findDirectory(it) else null }

        /**
         * Null when the tag is not in a file on disk, the path resolves nowhere, or the target is
         * not an XML changelog.
         */
        private fun changeLogOf(tag: XmlTag, path: String): DatabaseChangeLog? {
            val file = tag.containingFile?.virtualFile?.let { resolveIncludePath(it, path) } ?: return null
            return (PsiManager.getInstance(tag.project).findFile(file) as? XmlFile)?.rootTag?.toChangeLog()
        }
    }
}
