// Stand-in for the IDE host: UI helpers of the JPA model.
package com.intellij.jpa.jpb.model.util;

import com.intellij.jpa.jpb.model.JpaIcons;
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class JpaUiUtil {
  /** Icons are blank here. */
  public static Icon getDbTypeIcon(DbType type) { return JpaIcons.OtherActions; }

  public static ValidationInfo createValidationInfo(String message, JComponent component) { return new ValidationInfo(message, component); }
}
