// Stand-in for the IDE host: splits XML text into a tree of tags, attributes and text that keeps every character.
package com.intellij.psi.impl;

import java.util.ArrayDeque;
import java.util.Deque;

final class XmlParser {
  private final String s;
  private int pos;

  private XmlParser(String s) {
    this.s = s;
  }

  static void parse(String text, PsiNode root) {
    new XmlParser(text).parseInto(root);
  }

  private void parseInto(PsiNode root) {
    Deque<XmlTagImpl> open = new ArrayDeque<>();
    while (pos < s.length()) {
      // The file node is the container for top-level content here, so the root tag's parent is the
      // file itself and a prolog is just a token beside it. IntelliJ instead puts the prolog and
      // the root tag inside an XmlDocument child of the file.
      PsiNode container = open.isEmpty() ? root : open.peek();
      if (s.startsWith("<!--", pos)) add(container, new XmlToken('C', upTo("-->", 4)));
      else if (s.startsWith("<![CDATA[", pos)) add(container, new XmlToken('C', upTo("]]>", 9)));
      else if (s.startsWith("<?", pos)) add(container, new XmlToken('C', upTo("?>", 2)));
      else if (s.startsWith("<!", pos)) add(container, new XmlToken('C', upTo(">", 2)));
      else if (s.startsWith("</", pos)) {
        int start = pos;
        pos += 2;
        String name = name();
        XmlTagImpl match = null;
        for (XmlTagImpl tag : open) if (tag.getName().equals(name)) { match = tag; break; }
        String token = s.substring(start, pos) + upTo(">", 0);
        // A closing tag that matches no open tag is kept as plain text here, whereas IntelliJ's
        // XML parser marks it with a parse error.
        if (match == null) add(container, new XmlToken('T', token));
        else {
          while (open.peek() != match) open.pop();
          add(open.pop(), new XmlToken('E', token));
        }
      }
      else if (pos + 1 < s.length() && s.charAt(pos) == '<' && isNameStart(s.charAt(pos + 1))) {
        XmlTagImpl tag = new XmlTagImpl();
        add(container, tag);
        if (startTag(tag)) open.push(tag);
      }
      else {
        int next = s.indexOf('<', pos + 1);
        if (next < 0) next = s.length();
        add(container, new XmlToken('T', s.substring(pos, next)));
        pos = next;
      }
    }
  }

  /** Reads a start tag into the node; true when it stays open for content. */
  private boolean startTag(XmlTagImpl tag) {
    pos++;
    add(tag, new XmlToken('<', "<" + name()));
    while (pos < s.length()) {
      int start = pos;
      while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
      if (pos > start) add(tag, new XmlToken('W', s.substring(start, pos)));
      if (pos >= s.length()) return false;
      char c = s.charAt(pos);
      if (s.startsWith("/>", pos)) {
        pos += 2;
        add(tag, new XmlToken('/', "/>"));
        return false;
      }
      if (c == '>') {
        pos++;
        add(tag, new XmlToken('>', ">"));
        return true;
      }
      if (isNameStart(c)) add(tag, attribute());
      else if (c == '<') return true;
      else add(tag, new XmlToken('X', s.substring(pos, ++pos)));
    }
    return false;
  }

  private XmlAttributeImpl attribute() {
    XmlAttributeImpl attribute = new XmlAttributeImpl();
    add(attribute, new XmlToken('N', name()));
    int start = pos;
    while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    if (pos < s.length() && s.charAt(pos) == '=') {
      pos++;
      while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
      add(attribute, new XmlToken('=', s.substring(start, pos)));
      if (pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\'')) {
        int end = s.indexOf(s.charAt(pos), pos + 1);
        end = end < 0 ? s.length() : end + 1;
        add(attribute, new XmlAttributeValueImpl(s.substring(pos, end)));
        pos = end;
      }
    }
    else pos = start;
    return attribute;
  }

  /** The text from here through the terminator (searched after skip characters), or to the end. */
  private String upTo(String terminator, int skip) {
    int end = s.indexOf(terminator, Math.min(pos + skip, s.length()));
    end = end < 0 ? s.length() : end + terminator.length();
    String token = s.substring(pos, end);
    pos = end;
    return token;
  }

  private String name() {
    int start = pos;
    while (pos < s.length() && isNamePart(s.charAt(pos))) pos++;
    return s.substring(start, pos);
  }

  private static boolean isNameStart(char c) {
    return Character.isLetter(c) || c == '_' || c == ':';
  }

  private static boolean isNamePart(char c) {
    return isNameStart(c) || Character.isDigit(c) || c == '-' || c == '.';
  }

  private static void add(PsiNode parent, PsiNode child) {
    child.parent = parent;
    parent.children.add(child);
  }
}
