// Stand-in for the IDE host: an action on the file of the current editor, run by its handler.
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public abstract class CodeInsightAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    Editor editor = getEditor(e.getDataContext(), project, false);
    PsiFile psiFile = editor == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (psiFile == null) return;
    CodeInsightActionHandler handler = getHandler();
    // Unlike the IDE's CodeInsightAction, this stub does not commit documents or check that the
    // file is writable before running the handler.
    if (handler.startInWriteAction()) WriteCommandAction.runWriteCommandAction(project, () -> handler.invoke(project, editor, psiFile));
    else handler.invoke(project, editor, psiFile);
  }

  @Override
  public void update(AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = project == null ? null : getEditor(e.getDataContext(), project, true);
    PsiFile psiFile = editor == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    e.getPresentation().setEnabled(psiFile != null && isValidForFile(project, editor, psiFile));
  }

  protected boolean isValidForFile(Project project, Editor editor, PsiFile psiFile) {
    return true;
  }

  protected abstract CodeInsightActionHandler getHandler();

  protected Editor getEditor(DataContext dataContext, Project project, boolean forUpdate) {
    return CommonDataKeys.EDITOR.getData(dataContext);
  }
}
