// Stand-in for the IDE host: file type helpers.
package com.intellij.jpa.jpb.model.util;

import com.intellij.psi.PsiFile;

public final class FileTypeUtil {
  public static boolean isSqlFile(PsiFile file) { return file.getName().toLowerCase().endsWith(".sql"); }
}
