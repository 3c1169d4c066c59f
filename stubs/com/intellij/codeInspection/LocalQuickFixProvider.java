// Stand-in for the IDE host: a reference that offers fixes when it resolves to nothing.
package com.intellij.codeInspection;

public interface LocalQuickFixProvider {
  LocalQuickFix[] getQuickFixes();
}
