// Stand-in for the IDE host: a user-started task that runs as a coroutine on the UI thread.
package com.intellij.jpa.jpb.model.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing

interface UseCase<T> {
  suspend fun run(): T

  fun launch(): Job = CoroutineScope(SupervisorJob() + Dispatchers.Swing).launch { run() }
}
