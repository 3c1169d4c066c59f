// Stand-in for the IDE host: a row of radio buttons, one per enum constant, labelled by renderItem.
package com.intellij.jpa.jpb.model.ui.component;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class EnumRadioButtonGroup<E> extends JPanel {
  private final Map<E, JRadioButton> buttons = new LinkedHashMap<>();

  protected EnumRadioButtonGroup(Class<? extends E> enumClass) {
    super(new FlowLayout(FlowLayout.LEFT, 8, 0));
    ButtonGroup group = new ButtonGroup();
    for (E value : enumClass.getEnumConstants()) {
      JRadioButton button = new JRadioButton(renderItem(value));
      group.add(button);
      buttons.put(value, button);
      add(button);
    }
  }

  protected String renderItem(E item) {
    return String.valueOf(item);
  }

  public E getSelectedValue() {
    return buttons.entrySet().stream().filter(e -> e.getValue().isSelected()).map(Map.Entry::getKey).findFirst().orElse(null);
  }

  public void setSelectedValue(E value) {
    JRadioButton button = buttons.get(value);
    if (button != null) button.setSelected(true);
  }
}
