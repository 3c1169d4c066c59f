// Stand-in for the IDE host: shows a console file of a data source in a text window.
package com.intellij.database.editor;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasNamespace;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;

public final class DatabaseEditorHelper {
  public static void openConsoleForFile(Project project, LocalDataSource source, DasNamespace namespace, VirtualFile file) {
    // When headless, this stub does nothing; otherwise it shows a copy of the file's text in a
    // separate window, while the IntelliJ Platform opens the file in an editor.
    if (GraphicsEnvironment.isHeadless()) return;
    Document document = FileDocumentManager.getInstance().getDocument(file);
    String text = document != null ? document.getText() : "";
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame(source.getName() + (namespace != null ? " [" + namespace.getName() + "]" : "") + " - " + file.getName());
      frame.add(new JScrollPane(new JTextArea(text, 25, 90)));
      frame.pack();
      frame.setLocationByPlatform(true);
      frame.setVisible(true);
    });
  }
}
