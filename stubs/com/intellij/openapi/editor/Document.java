// Stand-in for the IDE host: the editable text of a file.
package com.intellij.openapi.editor;

public interface Document {
  String getText();

  int getTextLength();

  void insertString(int offset, CharSequence text);

  void replaceString(int startOffset, int endOffset, CharSequence text);

  void setText(CharSequence text);
}
