// Stand-in for the IDE host: a file template; ${NAME} and $NAME are replaced by property values.
package com.intellij.ide.fileTemplates;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileTemplate {
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z_][A-Za-z0-9_]*)}|\\$([A-Za-z_][A-Za-z0-9_]*)");

  private final String name;
  private final String extension;
  private final String text;

  FileTemplate(String qualifiedName, String text) {
    int dot = qualifiedName.lastIndexOf('.');
    this.name = dot < 0 ? qualifiedName : qualifiedName.substring(0, dot);
    this.extension = dot < 0 ? "" : qualifiedName.substring(dot + 1);
    this.text = text;
  }

  public String getName() {
    return name;
  }

  public String getExtension() {
    return extension;
  }

  public String getText() {
    return text;
  }

  /**
   * Only ${NAME} and $NAME are replaced in this stub; Velocity directives such as #if and #set,
   * which IntelliJ evaluates, stay as literal text.
   */
  public String getText(Properties properties) {
    Matcher m = VARIABLE.matcher(text);
    StringBuilder result = new StringBuilder();
    while (m.find()) {
      String key = m.group(1) != null ? m.group(1) : m.group(2);
      String value = properties.getProperty(key);
      m.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : m.group()));
    }
    m.appendTail(result);
    return result.toString();
  }
}
