// Stand-in for the IDE host: a path text field (plain: no path completion).
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.Disposable;

import javax.swing.JTextField;
import java.util.Map;

public class FileTextFieldImpl {
  private final JTextField myField;

  public FileTextFieldImpl(JTextField field, LocalFsFinder finder, LocalFsFinder.FileChooserFilter filter, Map<String, String> macroMap,
                           Disposable parent) {
    myField = field;
  }

  public JTextField getField() {
    return myField;
  }
}
