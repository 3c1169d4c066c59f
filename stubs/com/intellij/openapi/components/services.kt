// Stand-in for the IDE host: Kotlin service accessors.
package com.intellij.openapi.components

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

fun serviceNotFoundError(componentManager: ComponentManager, serviceClass: Class<*>): Nothing =
  throw RuntimeException("Cannot find service ${serviceClass.name} in $componentManager")
