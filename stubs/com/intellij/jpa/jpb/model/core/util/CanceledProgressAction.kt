// Stand-in for the IDE host: a task run under a cancellable progress window.
package com.intellij.jpa.jpb.model.core.util

interface CanceledProgressAction<T> {
  val progressTitle: String

  fun compute(): T

  /** The progress text after the given number of timer ticks. */
  fun completeIndicatorText(timerIdx: Int): String = progressTitle
}
