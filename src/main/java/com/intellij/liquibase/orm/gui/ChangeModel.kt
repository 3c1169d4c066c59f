package com.intellij.liquibase.orm.gui

import com.intellij.liquibase.core.getLiquibaseItemPresentableName
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.xml.XmlTag

open class ChangeModel(tag: XmlTag, val dangerLevel: LiquibaseChange.DangerLevel) {

  val tagName = tag.localName
  val presentableName = tag.getLiquibaseItemPresentableName() ?: tag.localName

  /**
   * A smart pointer keeps the tag reachable across PSI reparses; xmlTag is null once the
   * tag no longer exists.
   */
  private val tagPointer = SmartPointerManager.createPointer(tag)

  val xmlTag get() = tagPointer.element as XmlTag?

  override fun toString() = "${this::class.simpleName}($tagName:$presentableName)"

  val tableName get() = xmlTag?.getAttributeValue("tableName")

  /**
   * addColumn reads the name of its first nested tag, dropColumn its own attribute; any other
   * change has no column.
   */
  val columnName get() =
    when (tagName) {
      "addColumn" -> xmlTag?.subTags?.firstOrNull()?.getAttributeValue("name")
      "dropColumn" -> xmlTag?.getAttributeValue("columnName")
      else -> null
    }
}
