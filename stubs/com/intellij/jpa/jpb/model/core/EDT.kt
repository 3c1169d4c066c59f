// Stand-in for the IDE host: the UI thread as a coroutine context.
package com.intellij.jpa.jpb.model.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlin.coroutines.CoroutineContext

val EDT: CoroutineContext = Dispatchers.Swing
