// Stand-in for the IDE host: a form field's component and whether it carries a comment line below it.
package com.intellij.jpa.jpb.model.ui.propertyform;

import javax.swing.JComponent;

public final class JComponentWrapper<T extends JComponent> {
  private final T component;
  private final boolean withComment;

  private JComponentWrapper(T component, boolean withComment) {
    this.component = component;
    this.withComment = withComment;
  }

  public static JComponentWrapper<JComponent> of(JComponent component) {
    return of(component, false);
  }

  public static JComponentWrapper<JComponent> of(JComponent component, boolean withComment) {
    return new JComponentWrapper<>(component, withComment);
  }

  public T getComponent() {
    return component;
  }

  public boolean isWithComment() {
    return withComment;
  }
}
