// Stand-in for the IDE host: comparison and cleaning of database identifiers.
package com.intellij.jpa.jpb.model.model;

public final class DbIdentifierHelper {
  /** The name without surrounding quotes, backticks or brackets; trimmed as well when asked. */
  public static String trimEscapeQuotes(String name, boolean trim) {
    String s = trim ? name.trim() : name;
    if (s.length() >= 2) {
      char first = s.charAt(0);
      char last = s.charAt(s.length() - 1);
      if ((first == '"' && last == '"') || (first == '`' && last == '`') || (first == '[' && last == ']')) {
        s = s.substring(1, s.length() - 1);
      }
    }
    return s;
  }

  /** Unquoted identifiers match ignoring case; quoted ones must match exactly. */
  public static boolean compareIdentifier(String first, String second) {
    if (first == null || second == null) return first == second;
    String a = trimEscapeQuotes(first, true);
    String b = trimEscapeQuotes(second, true);
    boolean quoted = !a.equals(first.trim()) && !b.equals(second.trim());
    return quoted ? a.equals(b) : a.equalsIgnoreCase(b);
  }

  public static String convertToClearValidIdentifier(String name) {
    return name == null ? null : trimEscapeQuotes(name, true);
  }
}
