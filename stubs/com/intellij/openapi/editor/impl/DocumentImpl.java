// Stand-in for the IDE host: a document kept in a Swing text document, so text components can show it.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DocumentImpl implements Document {
  private final PlainDocument swing = new PlainDocument();
  private boolean acceptSlashR;
  private long modificationStamp;

  public DocumentImpl(CharSequence text) {
    setText(text);
    swing.addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        modificationStamp++;
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        modificationStamp++;
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  /** The Swing document that holds the text. */
  public PlainDocument getSwingDocument() {
    return swing;
  }

  public boolean acceptsSlashR() {
    return acceptSlashR;
  }

  public void setAcceptSlashR(boolean acceptSlashR) {
    this.acceptSlashR = acceptSlashR;
  }

  @Override
  public String getText() {
    try {
      return swing.getText(0, swing.getLength());
    }
    catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public int getTextLength() {
    return swing.getLength();
  }

  @Override
  public void insertString(int offset, CharSequence text) {
    try {
      swing.insertString(offset, normalize(text), null);
    }
    catch (BadLocationException e) {
      throw new IndexOutOfBoundsException(e.getMessage());
    }
  }

  @Override
  public void replaceString(int startOffset, int endOffset, CharSequence text) {
    try {
      swing.replace(startOffset, endOffset - startOffset, normalize(text), null);
    }
    catch (BadLocationException e) {
      throw new IndexOutOfBoundsException(e.getMessage());
    }
  }

  @Override
  public void setText(CharSequence text) {
    replaceString(0, getTextLength(), text);
  }

  public long getModificationStamp() {
    return modificationStamp;
  }

  private String normalize(CharSequence text) {
    String s = text.toString();
    // Here \r\n and \r are turned into \n, while the IDE's document rejects text containing \r
    // unless it accepts them.
    return acceptSlashR ? s : s.replace("\r\n", "\n").replace('\r', '\n');
  }
}
