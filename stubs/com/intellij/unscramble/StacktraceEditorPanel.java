// Stand-in for the IDE host: a text area showing a stack trace.
package com.intellij.unscramble;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

public class StacktraceEditorPanel extends JPanel {
  /**
   * Plain text area here; the IDE's panel wraps a code editor.
   */
  private final JTextArea myTextArea = new JTextArea();

  StacktraceEditorPanel() {
    super(new BorderLayout());
    myTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    JScrollPane scrollPane = new JScrollPane(myTextArea);
    scrollPane.setPreferredSize(new Dimension(800, 500));
    add(scrollPane, BorderLayout.CENTER);
  }

  public String getText() {
    return myTextArea.getText();
  }

  public void setText(String text) {
    myTextArea.setText(text);
    myTextArea.setCaretPosition(0);
  }
}
