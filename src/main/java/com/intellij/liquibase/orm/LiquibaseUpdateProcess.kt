/*
 * Subclasses supply the module, changelog, connection properties, filters, log level and the way
 * to launch the process. run resolves the Liquibase jar and then the changelog, and returns a
 * LaunchError with a message at the first piece that is missing. It then adds the driver's library
 * files to the class path and builds the command line.
 */
package com.intellij.liquibase.orm

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.message
import com.intellij.liquibase.orm.LiquibaseCommandManager.Companion.LIQUIBASE_COMMANDLINE_MAIN_CLASS
import com.intellij.liquibase.orm.config.LogLevel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.libraries.LibraryUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/**
 * Runs Liquibase's command-line `update` on a changelog in a separate java process, with the
 * project's Liquibase library and the JDBC driver on its class path.
 */
abstract class LiquibaseUpdateProcess(val project: Project) {

    abstract fun getContexts(): String?

    abstract fun getLabels(): String?

    abstract fun getLogLevel(): LogLevel?

    /**
     * Passed to the process as system properties, where Liquibase reads both its configuration
     * and the changelog parameters.
     */
    open fun getProperties(): Map<String, String> = emptyMap()

    abstract fun getChangeLogFile(): VirtualFile

    abstract suspend fun getModule(): Module

    abstract fun getDbProperties(): DbProperties

    abstract suspend fun executeCommandLine(commandLine: GeneralCommandLine): LiquibaseUpdateResult

    suspend fun run(): LiquibaseUpdateResult {
        val manager = LiquibaseCommandManager.getInstance(project)
        // With no Liquibase library for the module, or no path for it, the update is not launched.
        val liquibaseJar = manager.getLibraryPath(manager.getLiquibaseLibrary(getModule())?.library)
            ?: return LiquibaseUpdateResult.LaunchError(message("liquibase.library.not.found"))
        // The changelog info gives both a class path entry and the path passed as --changeLogFile.
        val changeLogInfo = manager.resolveChangeLogInfo(getChangeLogFile())
            ?: return LiquibaseUpdateResult.LaunchError(message("unable.to.resolve.changelog.info"))
        val dbProperties = getDbProperties()
        val classPath = mutableListOf(liquibaseJar, changeLogInfo.changeLogClassPath)
        // A driver class that cannot be loaded becomes a LaunchError carrying the exception
        // message. A null driver class adds nothing to the class path and passes no --driver.
        val driverClass = try {
            manager.loadDbPropertiesDriver(dbProperties)
        } catch (e: ClassNotFoundException) {
            return LiquibaseUpdateResult.LaunchError(e.message ?: e.toString())
        }
        if (driverClass != null) {
            // Every class root of the library holding the driver is added; a driver class outside
            // all project libraries adds nothing.
            LibraryUtil.findLibraryByClass(driverClass, project)?.getFiles(OrderRootType.CLASSES)
                ?.mapTo(classPath) { VfsUtilCore.virtualToIoFile(it).absolutePath }
        }

        // The child process runs on the same JVM the IDE runs on, found through java.home.
        val commandLine = GeneralCommandLine(File(System.getProperty("java.home"), "bin/java").path)
        // The -D options must come before -cp and the main class, or the JVM would hand them to
        // Liquibase as program arguments.
        getProperties().forEach { (key, value) -> commandLine.addParameter("-D$key=$value") }
        commandLine.addParameters("-cp", classPath.joinToString(File.pathSeparator), LIQUIBASE_COMMANDLINE_MAIN_CLASS)
        commandLine.addParameter("--changeLogFile=${changeLogInfo.changeLogPath}")
        commandLine.addParameter("--url=${dbProperties.url}")
        dbProperties.user?.let { commandLine.addParameter("--username=$it") }
        dbProperties.password?.let { commandLine.addParameter("--password=$it") }
        driverClass?.let { commandLine.addParameter("--driver=$it") }
        // Null or blank contexts and labels are left off the command line entirely.
        getContexts()?.takeIf { it.isNotBlank() }?.let { commandLine.addParameter("--contexts=$it") }
        getLabels()?.takeIf { it.isNotBlank() }?.let { commandLine.addParameter("--labelFilter=$it") }
        getLogLevel()?.let { commandLine.addParameter("--logLevel=${it.name}") }
        // update comes last, after all global options.
        commandLine.addParameter("update")
        // Starting the process and collecting its output is left to the subclass.
        return executeCommandLine(commandLine)
    }
}
