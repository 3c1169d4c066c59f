// Stand-in for the IDE host: builds comment labels under form fields.
package com.intellij.openapi.ui.panel;

import com.intellij.ui.components.JBLabel;

import javax.swing.UIManager;

public final class ComponentPanelBuilder {
  public static JBLabel createCommentComponent(String commentText, boolean isCommentBelow) {
    JBLabel label = new JBLabel(commentText == null ? "" : "<html>" + commentText + "</html>");
    label.setForeground(UIManager.getColor("Label.disabledForeground"));
    label.setFont(label.getFont().deriveFont(label.getFont().getSize2D() - 1f));
    return label;
  }
}
