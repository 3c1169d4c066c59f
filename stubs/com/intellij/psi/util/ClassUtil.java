// Stand-in for the IDE host: parts of a qualified class name.
package com.intellij.psi.util;

public final class ClassUtil {
  public static String extractClassName(String fqName) {
    return fqName.substring(fqName.lastIndexOf('.') + 1);
  }

  public static String extractPackageName(String fqName) {
    int dot = fqName.lastIndexOf('.');
    return dot < 0 ? "" : fqName.substring(0, dot);
  }
}
