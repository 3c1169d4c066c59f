// Stand-in for the IDE host: a piece of XML text: '<' start of a tag, 'W' space inside a tag, '>' or '/' end of a start tag,
// 'E' end tag, 'T' text, 'C' comment or other markup, 'N' attribute name, '=' equals sign, 'X' anything else.
package com.intellij.psi.impl;

class XmlToken extends PsiNode {
  final char kind;

  XmlToken(char kind, String text) {
    super(text);
    this.kind = kind;
  }

  static boolean is(PsiNode node, char kind) {
    return node instanceof XmlToken token && token.kind == kind;
  }

  static boolean isBlank(PsiNode node) {
    return is(node, 'T') && node.text.isBlank();
  }
}
