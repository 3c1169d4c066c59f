/*
 * Holds a changeset's id, author, dbms, labels and context, either passed in directly or read from
 * an XML tag's attributes. It lets callers add a label or context to the existing comma-separated
 * lists without repeating an entry.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.xml.XmlTag
import com.jgoodies.binding.beans.Model

open class ChangeSetModel(@NlsSafe var id: String,
                          var author: String,
                          var dbms: String? = null) : Model() {
  /**
   * Reads every attribute from the tag first, then replaces the tag's id with the given
   * changeSetId.
   */
  constructor(tag: XmlTag, changeSetId: String) : this(tag) {
    id = changeSetId
  }

  /**
   * A missing id or author becomes an empty string. Labels and context are set in this body
   * because it runs after the property initializers, which would otherwise reset them to null.
   */
  constructor(tag: XmlTag) : this(tag.getAttributeValue("id") ?: "", tag.getAttributeValue("author") ?: "", tag.getAttributeValue("dbms")) {
    labels = tag.getAttributeValue("labels")
    context = tag.getAttributeValue("context")
  }

  var labels: String? = null
  var context: String? = null

  fun addContext(newContext: String) {
    context = concatContextValue(context, newContext)
  }

  fun addLabel(newLabel: String) {
    labels = concatContextValue(labels, newLabel)
  }

  // Appends the value to the comma-separated list unless it is already present
  private fun concatContextValue(currValue: String?, toAddValue: String): String {
    if (currValue.isNullOrBlank()) {
      return toAddValue
    }
    // Entries are trimmed before comparing: with "a, b", adding "b" leaves the value unchanged,
    // while adding "c" gives "a, b, c".
    val values = currValue.split(",").map { it.trim() }
    return if (!values.contains(toAddValue)) {
      "$currValue, $toAddValue"
    }
    else {
      currValue
    }
  }

  override fun toString() = "${this::class.simpleName}($id)"
}
