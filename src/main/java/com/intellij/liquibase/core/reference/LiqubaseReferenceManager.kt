package com.intellij.liquibase.core.reference

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag

@Service(Service.Level.PROJECT)
class LiqubaseReferenceManager {

    /**
     * The table a column attribute of the tag refers to: the table attribute that goes with it
     * (baseColumnNames with baseTableName, referencedColumnNames with referencedTableName, any
     * other with tableName), read from the tag or, for a nested column tag, from the tags around it.
     */
    fun findTableNameRelevanceColumnTag(tag: XmlTag, attrName: String): String? {
        val tableAttrName = when (attrName) {
            "baseColumnNames" -> "baseTableName"
            "referencedColumnNames" -> "referencedTableName"
            else -> "tableName"
        }
        var current: XmlTag? = tag
        while (current != null) {
            current.getAttributeValue(tableAttrName)?.let { return it }
            current = current.parentTag
        }
        return null
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LiqubaseReferenceManager = project.getService(LiqubaseReferenceManager::class.java)
    }
}
