/*
 * Mutable holder that pairs the created changelog XmlFile with its IncludeInfo; both start null.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.psi.xml.XmlFile

class XmlChangeLogCreationResult(
    override var file: XmlFile? = null,
    override var includeInfo: IncludeInfo? = null
) : ChangeLogCreationResult<XmlFile>
