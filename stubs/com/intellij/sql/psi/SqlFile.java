// Stand-in for the IDE host: an SQL file with its dialect.
package com.intellij.sql.psi;

import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;

public interface SqlFile extends PsiFile {
  Language getSqlLanguage();
}
