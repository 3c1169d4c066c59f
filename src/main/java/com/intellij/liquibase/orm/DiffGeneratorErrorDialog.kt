/*
 * Reports a failure from diff generation in a modal dialog; cancellations get a warning
 * notification instead, and a process cancellation is dropped silently. The exception message
 * becomes HTML with links, and MyHyperlinkListener routes each clicked link by its href. Settings
 * anchors open a mapping-type editor for the database's main type, "entity#attribute" paths
 * navigate to that field, http(s) links open in a browser, and the stack-trace anchor opens a
 * separate dialog. The constructor is private, so callers go through the companion's show.
 */
package com.intellij.liquibase.orm

import com.intellij.ide.BrowserUtil
import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.dbdrivers.DbDriversManager
import com.intellij.jpa.jpb.model.model.EntityAttributePsi
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.jpa.jpb.model.util.DbUtils
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.message
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.messageWithColon
import com.intellij.liquibase.orm.config.DatabaseInfo
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.MappingType
import com.intellij.liquibase.orm.gui.settings.db.MappingTypeEditor
import com.intellij.liquibase.orm.util.showDiffGenerationGroupNotification
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.SystemInfo
import com.intellij.psi.PsiField
import com.intellij.util.ExceptionUtil
import com.intellij.util.PsiNavigateUtil
import com.intellij.util.ui.HTMLEditorKitBuilder
import com.intellij.util.ui.JBUI
import com.intellij.xml.util.XmlStringUtil
import java.util.concurrent.CancellationException
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

internal class DiffGeneratorErrorDialog private constructor(
    project: Project,
    val exception: Exception,
    val dbType: DbType?,
    val dialogTitle: @NlsContexts.DialogTitle String
) : HDialogWrapper(project) {

    companion object {
        const val DB_MIGRATION_SETTINGS_URL = "#db_migration_settings"
        const val SHOW_STACK_TRACE = "#show_stack_trace"
        const val SEND_EXCEPTION_REPORT = "#send_exception_report"
        /**
         * Joins the settings anchor to an attribute path, e.g.
         * "#db_migration_settings?attrPath=com.a.User#age"; getAttrTypeFqn splits the path back
         * off.
         */
        const val ATTR_PATH_SEPARATOR = "?attrPath="

        fun show(
            project: Project, exception: Exception, dbType: DbType?,
            dialogTitle: @NlsContexts.DialogTitle String = message("diff.changes.generator.error")
        ) {
            val rootCause = ExceptionUtil.getRootCause(exception)
            // A ProcessCanceledException root cause returns with no dialog, no notification and no
            // log entry.
            if (rootCause is ProcessCanceledException) {
                return
            }
            // Other cancellations, whether direct or nested anywhere in the cause chain, get a
            // warning notification rather than the error dialog.
            if (exception is CancellationException || rootCause is CancellationException) {
                showDiffGenerationGroupNotification(
                    project,
                    message("generating.snapshot.canceled"),
                    NotificationType.WARNING
                )
            } else {
                Logger.getInstance(DiffGeneratorErrorDialog::class.java)
                    .warn("Exception when generating diff changes", exception)
                DiffGeneratorErrorDialog(project, exception, dbType, dialogTitle).show()
            }
        }
    }

    init {
        title = dialogTitle
        // DialogWrapper's init() builds the dialog content, which calls createCenterPanel, so the
        // exception and title must already be set.
        init()
    }

    override fun createCenterPanel(): JComponent {
        return JEditorPane().also {
            it.editorKit = HTMLEditorKitBuilder.simple()
            it.isEditable = false
            it.isOpaque = false
            it.border = null
            it.margin = JBUI.emptyInsets()
            it.text = convertExceptionTextToPresentation()
            it.addHyperlinkListener(MyHyperlinkListener())
        }.let {
            // The size is applied after the pane is configured and is scaled by JBUI.
            it.preferredSize = JBUI.size(600, 100)
            it
        }
    }

    private fun showAttrNotFoundNotification(attrPath: String) {
        showDiffGenerationGroupNotification(project, message("attribute.not.found", attrPath))
    }

    @NlsSafe
    private fun convertExceptionTextToPresentation(): String {
        val rootCause = ExceptionUtil.getRootCause(exception)
        // Prefers the root cause's message, then the outer exception's message, then a non-empty
        // message that falls back to toString().
        val message = rootCause.message ?: exception.message ?: ExceptionUtil.getNonEmptyMessage(exception, exception.toString())
        // Escaping runs before the "<br>" and link tags are added, so characters from the message
        // render as text while the added tags stay markup.
        var text = XmlStringUtil.convertToHtmlContent(message)
        text = text.replace("\n", "<br>")

        // Detected by the localized prefix text, including its colon, at the very start of the
        // message.
        val isCannotMapType = text.startsWith(messageWithColon("cannot.map.sql.type"))
        if (isCannotMapType) {
            // The last space-separated token is taken as the attribute path: "Cannot map SQL type:
            // com.a.User#age" gives "com.a.User#age", which is replaced by a link whose href the
            // listener's else branch resolves.
            val attrPath = text.trim().substringAfterLast(" ")
            text = text.substring(0, text.length - attrPath.length) + "<a href='$attrPath'>$attrPath</a>"
            // This second link's href starts with the settings anchor, so a click routes to
            // showMappingSettingsDialog with the path after "?attrPath=".
            text += "<br><br>${message("explicitly.specify.map.sql.type", "$DB_MIGRATION_SETTINGS_URL$ATTR_PATH_SEPARATOR$attrPath")}"
        } else if (SystemInfo.isWindows && text.contains("Connection could not be created to jdbc:sqlserver://", true)) {
            // A certificate-path failure gets the trust-certificate hint; any other failure gets
            // integrated-security instructions with the auth library URL and native libraries
            // folder.
            text += if (text.contains("unable to find valid certification path")) {
                "<br><br>${message("trustServerCertificateInstructionForIdeaUltimate")}"
            } else {
                "<br><br>${message(
                    "integratedSecurityInstructionForIdeaUltimate",
                    DbDriversManager.getMssqlAuthLibUrl(),
                    DbUtils.NATIVE_LIBS_ROOT
                )}"
            }
        }

        text += "<br><br><a href='$SHOW_STACK_TRACE'>Show stack trace</a>"
        // Mapping failures show only the stack-trace link.
        if (!isCannotMapType) {
            text += "<br><a href='$SEND_EXCEPTION_REPORT'>Send exception report</a>"
        }

        return "<html>$text</html>"
    }

    inner class MyHyperlinkListener : HyperlinkListener {
        override fun hyperlinkUpdate(e: HyperlinkEvent) {
            // Only clicks are handled; hover enter and exit events are ignored.
            if (e.eventType != HyperlinkEvent.EventType.ACTIVATED) {
                return
            }
            val linkDescription = e.description!!
            // Order matters: the settings href also contains '#', so it must be matched before the
            // else branch, which treats any remaining href as an "entity#attribute" path.
            when {
                linkDescription.startsWith(DB_MIGRATION_SETTINGS_URL) -> showMappingSettingsDialog(linkDescription)

                linkDescription == SHOW_STACK_TRACE -> showStackTrace()
                linkDescription == SEND_EXCEPTION_REPORT -> sendExceptionReport()
                linkDescription.startsWith("https://") || linkDescription.startsWith("http://") -> {
                    BrowserUtil.browse(linkDescription)
                }

                else -> {
                    val foundAttr = findAttributeByPath(linkDescription)
                    if (foundAttr == null) {
                        showAttrNotFoundNotification(linkDescription)
                    } else {
                        PsiNavigateUtil.navigate(foundAttr)
                        // The dialog closes after navigating so the field can be seen in the
                        // editor.
                        close(DialogWrapper.CANCEL_EXIT_CODE)
                    }
                }
            }
        }

        private fun showMappingSettingsDialog(linkDescription: String) {
            val databaseMigrationState = DatabaseMigrationConfig.getInstance(project).state
            // Entries are matched by the main type's id; if none exists, a new entry is added to
            // the state at once, even if the editor is later cancelled. The result is null only
            // when dbType is null.
            val databaseInfo = dbType?.let {
                val mainTypeId = DbType.getMainType(it).getId()
                databaseMigrationState.databaseInfos.firstOrNull { it.dbmsId == mainTypeId }
                    ?: DatabaseInfo().also {
                        it.dbmsId = mainTypeId
                        databaseMigrationState.databaseInfos.add(it)
                    }
            }
            // Without a database type, the general type-mapping settings page opens and this
            // dialog closes.
            if (databaseInfo == null) {
                ShowSettingsUtil.getInstance().showSettingsDialog(project, message("typeMappings.configurable.title"))
                close(DialogWrapper.CANCEL_EXIT_CODE)
            } else {
                val attrTypeFqn = getAttrTypeFqn(linkDescription)
                // The Java class is preset to the attribute's type; it stays null when the
                // attribute cannot be found.
                val newMappingType = MappingType().also { it.javaClass = attrTypeFqn }
                if (MappingTypeEditor(project, databaseInfo, newMappingType).showAndGet()) {
                    // The mapping is stored only when the editor is confirmed with OK.
                    databaseInfo.mappingTypes.add(newMappingType)
                }
            }
        }

        private fun getAttrTypeFqn(linkDescription: String): String? {
            // If the separator is missing, substringAfter returns the whole string.
            val attrPath = linkDescription.substringAfter(ATTR_PATH_SEPARATOR)
            val foundAttr = findAttributeByPath(attrPath) ?: return null

            val attributePsi = EntityAttributePsi.getInstance(foundAttr)
            // A converter's type class takes precedence over the attribute's declared type.
            return attributePsi.getConverter()?.typeClass?.qualifiedName ?: attributePsi.getType().fqn
        }

        private fun findAttributeByPath(path: String): PsiField? {
            // Needs exactly one '#': "com.a.User#age" splits into entity "com.a.User" and field
            // "age"; any other count returns null.
            val entityAndAttr = path.split("#")
            if (entityAndAttr.size != 2) {
                return null
            }
            val entityFqn = entityAndAttr[0]
            val attrName = entityAndAttr[1]
            return EntitySearch.getInstance(project).findByQualifiedName(entityFqn)
                ?.findFieldByName(attrName, true)
        }

        private fun showStackTrace() {
            // Shows the full throwable text of the original exception, not only its root cause.
            StackTraceDialog(project, ExceptionUtil.getThrowableText(exception), dialogTitle).show()
        }

        private fun sendExceptionReport() {
            // no-op
        }
    }
}
