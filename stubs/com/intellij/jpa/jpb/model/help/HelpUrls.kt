// Stand-in for the IDE host: help addresses.
@file:JvmName("HelpUrls")
package com.intellij.jpa.jpb.model.help

/** The address of a help topic; the topics here are full addresses already. */
@JvmName("helpUrlOf")
fun String.helpUrlWithoutPrefix(): String = this

fun helpUrlWithoutPrefix(id: String): String = id
