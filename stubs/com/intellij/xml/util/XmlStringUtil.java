// Stand-in for the IDE host: text to HTML.
package com.intellij.xml.util;

public final class XmlStringUtil {
  public static String convertToHtmlContent(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public static String wrapInHtml(CharSequence text) {
    return "<html>" + text + "</html>";
  }
}
