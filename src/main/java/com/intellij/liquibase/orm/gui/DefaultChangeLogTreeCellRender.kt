/*
 * Renders nodes of the changelog tree by checking each DefaultMutableTreeNode's user object.
 * Changelogs, change sets and changes get a label, a grayed kind suffix and an icon, while the
 * ignored-group marker gets a bold label and an ignore icon. A change node gets the intention bulb
 * beside its tag icon only if its parent is not the ignored group and ChangeLogTree reports
 * intentions for it. Subclasses can override getLocationString to change the grayed text shown
 * after a change.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.icons.AllIcons
import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.core.LiquibaseIcons
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.EmptyIcon
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

internal open class DefaultChangeLogTreeCellRender : ColoredTreeCellRenderer() {

    override fun customizeCellRenderer(
        tree: JTree,
        value: Any?,
        selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean
    ) {
        // Any other node type renders as an empty cell.
        if (value !is DefaultMutableTreeNode) return
        val userObject = value.userObject
        when (userObject) {
            is ChangeLogModel -> {
                append(userObject.fileName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                append(" dbChangeLog", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                icon = LiquibaseIcons.Changelog
            }

            is ChangeSetModel -> {
                append(userObject.id)
                append(" changeSet", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                icon = LiquibaseIcons.Changeset
            }

            is ChangeModel -> {
                val tagName = userObject.tagName
                // The change's danger level sets the text color, so riskier changes stand out.
                append(userObject.presentableName, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, userObject.dangerLevel.color))
                append(" " + getLocationString(tagName), SimpleTextAttributes.GRAYED_ATTRIBUTES)

                // Changes under the ignored group always get the plain tag icon, even when
                // intentions exist.
                icon = if ((value.parent as? DefaultMutableTreeNode)?.userObject != ChangeLogTree.IGNORED_NAME) {
                    if ((tree as? ChangeLogTree)?.isNodeContainsIntentions(value, tagName) == true) {
                        // merge icons together
                        LayeredIcon(3).apply {
                            // Layer 0 is an empty 34 by 16 icon that fixes the combined size, so
                            // the bulb and the tag icon fit side by side in one icon.
                            setIcon(EmptyIcon.create(34, 16), 0)
                            setIcon(AllIcons.Actions.IntentionBulb, 1, 7)
                            setIcon(LiquibaseConstant.getIconByTag(tagName), 2, 3)
                        }
                    } else LiquibaseConstant.getIconByTag(tagName)
                } else LiquibaseConstant.getIconByTag(tagName)
            }

            // This branch tests equality with the marker constant, not a type.
            ChangeLogTree.IGNORED_NAME -> {
                append(userObject.toString(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                icon = AllIcons.Vcs.Ignore_file
            }

            else -> append(userObject.toString())
        }
    }

    /**
     * By default the tag name is shown unchanged.
     */
    protected open fun getLocationString(tagName: String): String = tagName

}
