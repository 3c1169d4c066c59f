// Stand-in for the IDE host: radio buttons for the constants of an enum, bound to a form value model.
package com.intellij.jpa.jpb.model.ui.component;

import com.intellij.jpa.jpb.model.ui.propertyform.FormValueModel;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

public class EnumGroupField<E> extends JPanel {
  private final Map<E, JRadioButton> buttons = new LinkedHashMap<>();
  private final FormValueModel valueModel;

  public EnumGroupField(Class<? extends E> enumClass, FormValueModel valueModel) {
    super(new FlowLayout(FlowLayout.LEFT, 8, 0));
    this.valueModel = valueModel;
    ButtonGroup group = new ButtonGroup();
    for (E value : enumClass.getEnumConstants()) {
      JRadioButton button = new JRadioButton(String.valueOf(value), value.equals(valueModel.getValue()));
      button.addActionListener(e -> valueModel.setValue(value));
      group.add(button);
      buttons.put(value, button);
      add(button);
    }
    valueModel.addModelValueChangeListener(e -> {
      JRadioButton button = buttons.get(e.getNewValue());
      if (button != null) button.setSelected(true);
    });
  }

  public void setVisible(E value, boolean visible) {
    buttons.get(value).setVisible(visible);
  }

  public void setSelectedValue(E value) {
    valueModel.setValue(value);
  }
}
