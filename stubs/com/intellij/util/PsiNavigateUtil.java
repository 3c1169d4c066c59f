// Stand-in for the IDE host: opens an element's file in the editor with the caret on the element.
package com.intellij.util;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiNavigateUtil {
  public static void navigate(PsiElement element) {
    if (element == null) return;
    PsiFile file = element instanceof PsiFile f ? f : element.getContainingFile();
    if (file == null || file.getVirtualFile() == null) {
      // nothing to open (a library class has no source file here): say which element it is
      String name = element instanceof PsiClass psiClass ? "Class " + psiClass.getQualifiedName() : element.toString();
      new Notification("Navigation", null, name + " has no source file to open", NotificationType.INFORMATION)
        .notify(element.getProject());
      return;
    }
    FileEditorManager manager = FileEditorManager.getInstance(element.getProject());
    manager.openFile(file.getVirtualFile(), true);
    Editor editor = manager.getSelectedTextEditor();
    if (editor != null && element != file) editor.getCaretModel().moveToOffset(element.getTextOffset());
  }
}
