// Stand-in for the IDE host: asks for the name and the kind (template) of a new file.
package com.intellij.ide.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.ui.FormBuilder;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import java.util.LinkedHashMap;
import java.util.Map;

public class CreateFileFromTemplateDialog extends DialogWrapper {
  private final JTextField myNameField = new JTextField(24);
  private final JComboBox<String> myKindCombo = new JComboBox<>();
  private final Map<String, String> myTemplates = new LinkedHashMap<>();

  public CreateFileFromTemplateDialog(Project project) {
    super(project, true);
  }

  /** Fills the dialog: its title and the kinds of file it offers. */
  public interface Builder {
    Builder setTitle(String title);

    Builder addKind(String kind, Icon icon, String templateName);
  }

  Builder getBuilder() {
    return new Builder() {
      @Override
      public Builder setTitle(String title) {
        CreateFileFromTemplateDialog.this.setTitle(title);
        return this;
      }

      @Override
      public Builder addKind(String kind, Icon icon, String templateName) {
        // The icon is dropped here, so the kind list shows plain names, while the host's dialog
        // shows each kind with its icon.
        myTemplates.put(kind, templateName);
        myKindCombo.addItem(kind);
        return this;
      }
    };
  }

  @Override
  public void show() {
    init();
    super.show();
  }

  @Override
  protected JComponent createCenterPanel() {
    FormBuilder form = FormBuilder.createFormBuilder().addLabeledComponent("Name:", myNameField);
    if (myTemplates.size() > 1) form.addLabeledComponent("Kind:", myKindCombo);
    return form.getPanel();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  @Override
  protected ValidationInfo doValidate() {
    return getEnteredName().isEmpty() ? new ValidationInfo("Enter a file name", myNameField) : null;
  }

  String getEnteredName() {
    return myNameField.getText().trim();
  }

  String getSelectedTemplateName() {
    return myTemplates.get((String)myKindCombo.getSelectedItem());
  }
}
