// Stand-in for the IDE host: creates form fields bound to value models.
package com.intellij.jpa.jpb.model.ui.propertyform;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.value.BufferedValueModel;
import com.jgoodies.binding.value.ValueModel;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

public final class JFormHelper {
  private JFormHelper() {
  }

  /** Binds the field's text to a buffer of the model; the buffer is written when the trigger commits. */
  public static void bind(JComponent field, ValueModel valueModel, ValueModel triggerChannel, Runnable commit) {
    bindText(findTextField(field), new BufferedValueModel(valueModel, triggerChannel), commit);
  }

  /** Shows the model's value in the field and writes every edit straight to the model. */
  public static void bindAndInit(JComponent field, FormValueModel valueModel, Runnable commit) {
    bindText(findTextField(field), valueModel, commit);
  }

  public static JComponent createTextField(ValueModel valueModel, ValueModel triggerChannel, Runnable commit) {
    JTextField field = new JTextField();
    bind(field, valueModel, triggerChannel, commit);
    return field;
  }

  public static JComponent createCheckBox(ValueModel valueModel) {
    JCheckBox checkBox = new JCheckBox();
    Bindings.bind(checkBox, valueModel);
    return checkBox;
  }

  /** A combo box of the items that writes its selection straight to the model. */
  public static <E> JComboBox<E> createComboBox(ValueModel valueModel, List<E> items, boolean selectCurrent,
                                                boolean withNullItem) {
    return bindComboBox(valueModel, items, null, selectCurrent, withNullItem);
  }

  /** A combo box of the items whose selection is buffered and committed at once. */
  public static <E> JComboBox<E> createComboBox(FormValueModel valueModel, List<E> items, ValueModel triggerChannel,
                                                Runnable commit, boolean selectCurrent, boolean withNullItem) {
    return bindComboBox(new BufferedValueModel(valueModel, triggerChannel), items, commit, selectCurrent, withNullItem);
  }

  private static <E> JComboBox<E> bindComboBox(ValueModel valueModel, List<E> items, Runnable commit,
                                               boolean selectCurrent, boolean withNullItem) {
    DefaultComboBoxModel<E> model = new DefaultComboBoxModel<>();
    if (withNullItem) model.addElement(null);
    model.addAll(items);
    JComboBox<E> comboBox = new JComboBox<>(model);
    comboBox.setSelectedItem(selectCurrent ? valueModel.getValue() : null);
    comboBox.addActionListener(e -> {
      valueModel.setValue(comboBox.getSelectedItem());
      if (commit != null) commit.run();
    });
    valueModel.addValueChangeListener(e -> comboBox.setSelectedItem(e.getNewValue()));
    return comboBox;
  }

  private static void bindText(JTextField textField, ValueModel valueModel, Runnable commit) {
    Bindings.bind(textField, valueModel, false);
    textField.addActionListener(e -> commit.run());
    textField.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        commit.run();
      }
    });
  }

  private static JTextField findTextField(Component component) {
    if (component instanceof JTextField textField) return textField;
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        JTextField found = findTextField(child);
        if (found != null) return found;
      }
    }
    return null;
  }
}
