// Stand-in for the IDE host: a combo box of the main database types.
package com.intellij.jpa.jpb.model.ui.component;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.openapi.ui.ComboBox;

public class DbTypeField extends ComboBox<DbType> {
  public DbTypeField() {
    super(DbType.getUniqueMainTypes().toArray(new DbType[0]));
  }
}
