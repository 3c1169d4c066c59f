// Stand-in for the IDE host: coroutine helpers; the UI dispatcher is Swing's, read/write actions just run the block.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext
  get() = Dispatchers.Swing

class ModalityStateElement(val modalityState: ModalityState) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ModalityStateElement>
}

fun ModalityState.asContextElement(): CoroutineContext = ModalityStateElement(this)

suspend fun <T> readAction(action: () -> T): T = action()

/**
 * The project is ignored, so unlike the IDE this does not wait for indexing to finish.
 */
suspend fun <T> smartReadAction(project: Project, action: () -> T): T = action()

suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.Swing) { action() }

fun <T> runReadAction(action: () -> T): T = action()
