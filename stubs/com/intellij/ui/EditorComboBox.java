// Stand-in for the IDE host: an editable combo box whose text is kept in a document.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EditorComboBox extends JComboBox<String> {
  private final Document myDocument;
  private final JTextField myField;

  public EditorComboBox(Document document, Project project, FileType fileType) {
    myDocument = document;
    setEditable(true);
    myField = (JTextField)getEditor().getEditorComponent();
    myField.setText(document.getText());
    myField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        sync();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        sync();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
      }

      private void sync() {
        if (!myDocument.getText().equals(myField.getText())) myDocument.setText(myField.getText());
      }
    });
  }

  /** The history becomes the items, and the first one is selected and shown, as in a combo box's model. */
  public void setHistory(String[] history) {
    setModel(new DefaultComboBoxModel<>(history));
    Object first = getModel().getSelectedItem();
    setText(first != null ? first.toString() : "");
  }

  public Document getDocument() {
    return myDocument;
  }

  public String getText() {
    return myField.getText();
  }

  public void setText(String text) {
    setSelectedItem(text);
    myField.setText(text);
  }
}
