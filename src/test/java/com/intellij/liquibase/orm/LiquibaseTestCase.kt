package com.intellij.liquibase.orm

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.InitLoadingPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import host.ActionUi
import host.HostProject
import kotlinx.coroutines.Job
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import java.sql.DriverManager
import java.util.UUID
import javax.swing.SwingUtilities
import kotlin.io.path.copyToRecursively
import kotlin.io.path.readText
import kotlin.io.path.writeText

/**
 * Opens a copy of the example project (its H2 database made an in-memory one) in the host, and
 * plays the user in the dialogs the plug-in shows.
 */
abstract class LiquibaseTestCase {
    @TempDir
    lateinit var tempDir: Path
    lateinit var projectDir: Path
    lateinit var project: HostProject
    lateinit var dbUrl: String
    private val dialogAnswers = ArrayDeque<(DialogWrapper) -> Unit>()
    val shownDialogs = mutableListOf<DialogWrapper>()

    @OptIn(kotlin.io.path.ExperimentalPathApi::class)
    @BeforeEach
    fun openExampleProject() {
        projectDir = tempDir.resolve("petclinic")
        Path.of("example").copyToRecursively(projectDir, followLinks = false, overwrite = false)
        dbUrl = "jdbc:h2:mem:${UUID.randomUUID()};DB_CLOSE_DELAY=-1"
        val properties = projectDir.resolve("src/main/resources/application.properties")
        properties.writeText(properties.readText().replace(Regex("spring.datasource.url=.*"), "spring.datasource.url=$dbUrl"))
        project = HostProject.open(projectDir)
        DialogWrapper.setHeadlessAnswerer { dialog ->
            shownDialogs.add(dialog)
            dialogAnswers.removeFirstOrNull()?.invoke(dialog)
        }
    }

    @AfterEach
    fun closeProject() {
        DialogWrapper.setHeadlessAnswerer { it.doCancelAction() }
        project.dispose()
    }

    /** The next dialogs shown get these answers, in order; a dialog with no answer is cancelled. */
    fun answerDialogs(vararg answers: (DialogWrapper) -> Unit) {
        dialogAnswers.addAll(answers)
    }

    /** Presses OK, as the user does (validation first), until the dialog takes it. */
    fun pressOk(dialog: DialogWrapper) {
        waitUntil {
            dialog.okAction.actionPerformed(null)
            dialog.isOK
        }
    }

    /** Presses the dialog's button of this text once, as the user does (a dialog shown on the EDT cannot wait). */
    fun pressButton(dialog: DialogWrapper, text: String) {
        components<javax.swing.JButton>(dialog.contentPanel).first { it.text == text }.action.actionPerformed(null)
    }

    /** The first column of the rows the query gives. */
    fun query(statement: String): List<String> = DriverManager.getConnection(dbUrl, "sa", "").use { connection ->
        connection.createStatement().use { s ->
            s.executeQuery(statement).use { rs -> generateSequence { if (rs.next()) rs.getString(1) else null }.toList() }
        }
    }

    fun performAction(id: String, place: String = "MainMenu", data: Map<DataKey<*>, Any?> = emptyMap()) {
        val all = mapOf<DataKey<*>, Any?>(CommonDataKeys.PROJECT to project, PlatformDataKeys.MODULE to project.module) + data
        val dataContext = object : DataContext {
            @Suppress("UNCHECKED_CAST")
            override fun <T> getData(key: DataKey<T>): T? = all[key] as T?
        }
        ActionUi.perform(ActionManager.getInstance().getAction(id), dataContext, place, null)
        flushEdt()
    }

    fun flushEdt() = SwingUtilities.invokeAndWait {}

    /** Waits (up to 30 s) until the condition holds, letting the EDT run. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            flushEdt()
            Thread.sleep(20)
        }
    }

    /** Presses OK in the preview once its tree and details are loaded. */
    fun pressOkInPreview(dialog: DialogWrapper) {
        val preview = dialog as ChangeLogPreviewDialog
        waitUntil {
            runCatching { preview.rightPanel }.isSuccess && components<JBLoadingPanel>(dialog.contentPanel).none { it.isLoading } &&
                // no panel is still being built (a tree action empties the right panel and fills it later)
                preview.coroutineScope.coroutineContext[Job]!!.children.none { it.isActive } &&
                components<InitLoadingPanel>(preview.rightPanel).let { panels ->
                    // the details panel of the selected node is built (its form is committed on OK)
                    (preview.tree.selectedNode?.userObject.let { it == null || it is String } || panels.isNotEmpty()) &&
                        panels.all { (it.getComponent(1) as Container).componentCount > 0 }
                }
        }
        pressOk(dialog)
    }

    fun file(relativePath: String): VirtualFile? =
        LocalFileSystem.getInstance().refreshAndFindFileByPath(projectDir.resolve(relativePath).toString())

    fun resources(): Path = projectDir.resolve("src/main/resources")

    fun sql(vararg statements: String) {
        DriverManager.getConnection(dbUrl, "sa", "").use { connection ->
            statements.forEach { connection.createStatement().use { s -> s.execute(it) } }
        }
    }

    fun tables(): List<String> = DriverManager.getConnection(dbUrl, "sa", "").use { connection ->
        connection.metaData.getTables(null, "PUBLIC", null, arrayOf("TABLE")).use { rs ->
            generateSequence { if (rs.next()) rs.getString("TABLE_NAME").lowercase() else null }.toList()
        }
    }

    fun read(path: Path): String = Files.readString(path)

    fun allComponents(root: Component): List<Component> =
        listOf(root) + (root as? Container)?.components.orEmpty().flatMap { allComponents(it) }

    inline fun <reified T : Component> components(root: Component): List<T> = allComponents(root).filterIsInstance<T>()
}
