// Stand-in for the IDE host: counts changes of any file's PSI.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The count moves only when incCounter is called, not on PSI edits as in the IDE.
 */
public final class PsiModificationTracker implements ModificationTracker {
  private static final PsiModificationTracker INSTANCE = new PsiModificationTracker();
  private final AtomicLong count = new AtomicLong();

  public static PsiModificationTracker getInstance(Project project) {
    return INSTANCE;
  }

  public void incCounter() {
    count.incrementAndGet();
  }

  @Override
  public long getModificationCount() {
    return count.get();
  }
}
