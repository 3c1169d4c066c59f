// Stand-in for the IDE host: runs a task under a modal, cancellable progress window.
package com.intellij.jpa.jpb.model.core.util

import com.intellij.openapi.components.Service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import java.util.concurrent.CancellationException

@Service(Service.Level.PROJECT)
class HProgressManager(private val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): HProgressManager = project.getService(HProgressManager::class.java)
  }

  /** The task's result; CancellationException when the user cancels. */
  fun <T> runProcessWithCanceledProgressSynchronously(action: CanceledProgressAction<T>): T =
    try {
      ProgressManager.getInstance().runProcessWithProgressSynchronously(
        ThrowableComputable<T, Exception> { action.compute() }, action.progressTitle, true, project)
    }
    catch (e: ProcessCanceledException) {
      throw CancellationException(action.progressTitle).apply { initCause(e) }
    }
}
