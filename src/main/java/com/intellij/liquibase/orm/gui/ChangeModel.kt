package com.intellij.liquibase.orm.gui

import com.intellij.liquibase.core.getLiquibaseItemPresentableName
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.xml.XmlTag

open class ChangeModel(tag: XmlTag, val dangerLevel: LiquibaseChange.DangerLevel) {

  val tagName = tag.localName
  val presentableName = tag.getLiquibaseItemPresentableName() ?: tag.localName

  /**
   * A smart pointer keeps the tag reachable across PSI reparses; getXmlTag() returns null once the
   * tag no longer exists.
   */
  private val tagPointer = SmartPointerManager.createPointer(tag)

  fun getXmlTag() = tagPointer.element as XmlTag?

  override fun toString() = "${this::class.simpleName}($tagName:$presentableName)"

  fun getTableName() = getXmlTag()?.getAttributeValue("tableName")

  /**
   * addColumn reads the name of its first nested tag, dropColumn its own attribute; any other
   * change has no column.
   */
  fun getColumnName() =
    when (tagName) {
      "addColumn" -> getXmlTag()?.subTags?.firstOrNull()?.getAttributeValue("name")
      "dropColumn" -> getXmlTag()?.getAttributeValue("columnName")
      else -> null
    }
}
