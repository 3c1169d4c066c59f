// Stand-in for the IDE host: the view (project tree) an action is invoked in.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;

public interface IdeView {
  PsiDirectory[] getDirectories();
}
