// Stand-in for the IDE host: the XML formatter: each child tag or comment of a tag without text content goes on its own line,
// indented four spaces more than its parent; with attribute wrapping on every item each further attribute goes on its own line.
package com.intellij.psi.impl;

import com.intellij.application.options.CodeStyle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlCodeStyleSettings;

public final class XmlFormatter {
  public static void format(Project project, PsiElement element) {
    boolean wrap = CodeStyle.getSettings(project).getCustomSettings(XmlCodeStyleSettings.class).XML_ATTRIBUTE_WRAP == CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM;
    if (element instanceof XmlFileImpl file && file.getRootTag() instanceof XmlTagImpl root) format(root, "", wrap);
    else if (element instanceof XmlTagImpl tag) format(tag, tag.indent(), wrap);
    else return;
    ((PsiNode) element).changed();
  }

  private static void format(XmlTagImpl tag, String indent, boolean wrap) {
    if (wrap) {
      String align = "\n" + indent + " ".repeat(tag.getName().length() + 2);
      boolean first = true;
      for (PsiNode child : tag.children) {
        if (child instanceof XmlAttributeImpl) first = false;
        else if (XmlToken.is(child, 'W') && !first && isAttributeNext(tag, child)) child.text = align;
      }
    }
    boolean textContent = false;
    for (PsiNode child : tag.children) {
      if (XmlToken.is(child, 'T') && !child.text.isBlank() || XmlToken.is(child, 'C') && child.text.startsWith("<![CDATA[")) textContent = true;
    }
    int tail = -1;
    for (int i = 0; i < tag.children.size(); i++) if (XmlToken.is(tag.children.get(i), '>')) { tail = i; break; }
    int end = tag.children.size() - 1;
    if (tail < 0 || !XmlToken.is(tag.children.get(end), 'E')) return;
    boolean hasContent = false;
    for (int i = tail + 1; i < end; i++) if (!XmlToken.isBlank(tag.children.get(i))) hasContent = true;
    if (!textContent && hasContent) {
      String inner = indent + "    ";
      int i = tail + 1;
      while (i < tag.children.size()) {
        PsiNode child = tag.children.get(i);
        if (XmlToken.is(child, 'E')) {
          replaceSpace(tag, i, "\n" + indent);
          break;
        }
        if (XmlToken.isBlank(child)) {
          i++;
          continue;
        }
        i = replaceSpace(tag, i, "\n" + inner) + 1;
      }
    }
    for (PsiNode child : tag.children) if (child instanceof XmlTagImpl sub) format(sub, textContent ? sub.indent() : indent + "    ", wrap);
  }

  private static boolean isAttributeNext(XmlTagImpl tag, PsiNode space) {
    int index = tag.children.indexOf(space);
    return index + 1 < tag.children.size() && tag.children.get(index + 1) instanceof XmlAttributeImpl;
  }

  /** Puts one space token before the node at the index (keeping one blank line if there was one); gives the node's new index. */
  private static int replaceSpace(XmlTagImpl tag, int index, String space) {
    boolean blankLine = false;
    while (index > 0 && XmlToken.isBlank(tag.children.get(index - 1))) {
      PsiNode removed = tag.children.remove(--index);
      if (removed.text.chars().filter(c -> c == '\n').count() > 1) blankLine = true;
    }
    XmlToken token = new XmlToken('T', (blankLine ? "\n" : "") + space);
    token.parent = tag;
    tag.children.add(index, token);
    return index + 1;
  }
}
