// Stand-in for the IDE host: a document listener that runs one action on any change.
package com.intellij.jpa.jpb.model.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DocumentAdapter implements DocumentListener {
  private final Runnable onChange;

  public DocumentAdapter(Runnable onChange) {
    this.onChange = onChange;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    onChange.run();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    onChange.run();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    onChange.run();
  }
}
