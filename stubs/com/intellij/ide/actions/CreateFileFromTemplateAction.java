// Stand-in for the IDE host: creates a file from a file template in the selected directory of the project view.
package com.intellij.ide.actions;

import com.intellij.ide.IdeView;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import javax.swing.JOptionPane;

public abstract class CreateFileFromTemplateAction extends AnAction {
  protected abstract void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder);

  protected abstract String getActionName(PsiDirectory directory, String newName, String templateName);

  protected boolean isAvailable(DataContext dataContext) {
    IdeView view = dataContext.getData(LangDataKeys.IDE_VIEW);
    return dataContext.getData(CommonDataKeys.PROJECT) != null && view != null && view.getDirectories().length > 0;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(isAvailable(e.getDataContext()));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    IdeView view = e.getData(LangDataKeys.IDE_VIEW);
    if (project == null || view == null || view.getDirectories().length == 0) return;
    // Only the first selected directory is used, while the real action lets the view choose or ask
    // for one.
    PsiDirectory directory = view.getDirectories()[0];
    CreateFileFromTemplateDialog dialog = new CreateFileFromTemplateDialog(project);
    buildDialog(project, directory, dialog.getBuilder());
    if (!dialog.showAndGet()) return;
    String name = dialog.getEnteredName();
    String templateName = dialog.getSelectedTemplateName();
    PsiElement created = WriteCommandAction.writeCommandAction(project).withName(getActionName(directory, name, templateName)).compute(() -> {
      try {
        FileTemplateManager manager = FileTemplateManager.getInstance(project);
        return FileTemplateUtil.createFromTemplate(manager.getInternalTemplate(templateName), name, manager.getDefaultProperties(), directory);
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(null, ex.getMessage(), getActionName(directory, name, templateName), JOptionPane.ERROR_MESSAGE);
        return null;
      }
    });
    if (created instanceof PsiFile file && file.getVirtualFile() != null) FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), true);
  }
}
