package com.intellij.liquibase.orm.gui

// Includes marked as folders come first.
internal object IncludeAsFolderComparator : Comparator<IncludeInfo> {
    /**
     * Negating the flag puts true before false, since false sorts below true.
     */
    override fun compare(a: IncludeInfo, b: IncludeInfo): Int = (!a.includeAsFolder).compareTo(!b.includeAsFolder)
}
