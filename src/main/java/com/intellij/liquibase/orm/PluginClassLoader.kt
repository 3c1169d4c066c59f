package com.intellij.liquibase.orm

/**
 * Runs [block] with the plug-in's class loader as the thread's context class loader, so that
 * Liquibase's service lookups find the plug-in's extensions.
 */
inline fun <T> runWithPluginClassLoader(block: () -> T): T {
    val thread = Thread.currentThread()
    val previous = thread.contextClassLoader
    thread.contextClassLoader = JavaType::class.java.classLoader
    try {
        return block()
    } finally {
        thread.contextClassLoader = previous
    }
}
