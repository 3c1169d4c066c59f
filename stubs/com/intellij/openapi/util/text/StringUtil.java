// Stand-in for the IDE host: string helpers.
package com.intellij.openapi.util.text;

public final class StringUtil {
  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  /**
   * Private in this stub, though the host's StringUtil offers isEmptyOrSpaces as a public method.
   */
  private static boolean isEmptyOrSpaces(String s) {
    return s == null || s.isBlank();
  }

  public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
    return a == null ? b == null : b != null && a.toString().equalsIgnoreCase(b.toString());
  }

  public static boolean startsWithIgnoreCase(String s, String prefix) {
    return s.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWithIgnoreCase(CharSequence s, CharSequence suffix) {
    int start = s.length() - suffix.length();
    return start >= 0 && s.toString().regionMatches(true, start, suffix.toString(), 0, suffix.length());
  }

  public static String nullize(String s, boolean nullizeSpaces) {
    boolean empty = nullizeSpaces ? isEmptyOrSpaces(s) : isEmpty(s);
    return empty ? null : s;
  }

  public static String escapeXmlEntities(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  public static String convertLineSeparators(String text) {
    return text.replace("\r\n", "\n").replace('\r', '\n');
  }
}
