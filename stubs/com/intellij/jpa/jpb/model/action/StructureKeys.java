// Stand-in for the IDE host: data keys of the selection in the entity structure view.
package com.intellij.jpa.jpb.model.action;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.jpa.jpb.model.orm.model.OrmFramework;
import com.intellij.jpa.jpb.model.orm.model.OrmUnit;
import com.intellij.openapi.actionSystem.DataKey;

public final class StructureKeys {
  public static final DataKey<NodeDescriptor<?>> STRUCTURE_NODE = DataKey.create("jpb.structureNode");
  public static final DataKey<OrmUnit> ORM_UNIT = DataKey.create("jpb.ormUnit");
  public static final DataKey<OrmFramework> ORM_FRAMEWORK = DataKey.create("jpb.ormFramework");

  private StructureKeys() {
  }
}
