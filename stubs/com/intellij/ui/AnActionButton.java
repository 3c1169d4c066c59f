// Stand-in for the IDE host: a decorator toolbar action that knows its button and its decorated component.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionButtonComponent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Point;

public abstract class AnActionButton extends AnAction {
  private JComponent myContextComponent;
  private Component myButton;

  protected AnActionButton(String text) {
    super(text, null, null);
  }

  public void setContextComponent(JComponent component) {
    myContextComponent = component;
  }

  /** The component the action was last invoked from. */
  protected void setInvokedFrom(Component component) {
    myButton = component;
  }

  /** Below the pressed toolbar button, else the centre of the decorated component. */
  public RelativePoint getPreferredPopupPoint() {
    if (myButton instanceof ActionButtonComponent) return new RelativePoint(myButton, new Point(0, myButton.getHeight()));
    return new RelativePoint(myContextComponent, new Point(myContextComponent.getWidth() / 2, myContextComponent.getHeight() / 2));
  }
}
