// Stand-in for the IDE host: a reference from a column name to the entity field mapped to it.
package com.intellij.jpa.jpb.model.reference.provider;

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch;
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;
import com.intellij.jpa.jpb.model.model.EntityPsi;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.xml.XmlAttributeValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableColumnNameReference extends PsiReferenceBase<XmlAttributeValue> {
  private final String tableName;
  private final String columnName;

  public TableColumnNameReference(String tableName, String columnName, XmlAttributeValue element) {
    this(tableName, columnName, element, ElementManipulators.getValueTextRange(element));
  }

  public TableColumnNameReference(String tableName, String columnName, XmlAttributeValue element, TextRange range) {
    super(element, range, true);
    this.tableName = tableName;
    this.columnName = columnName;
  }

  @Override
  public PsiElement resolve() {
    for (Map.Entry<String, EntityAttribute> column : columns().entrySet()) {
      if (DbIdentifierHelper.compareIdentifier(column.getKey(), columnName)) {
        PsiElement field = column.getValue().getPsiElement();
        return field != null ? field : ((EntityPsi) column.getValue().getEntity()).getPsiClass();
      }
    }
    return null;
  }

  @Override
  public Object[] getVariants() { return columns().keySet().toArray(); }

  /** The physical columns of the entity (or entities) mapped to the table, with their attributes. */
  private Map<String, EntityAttribute> columns() {
    Map<String, EntityAttribute> result = new LinkedHashMap<>();
    for (EntityPsi entity : EntitySearch.getInstance(myElement.getProject()).sources().entities()) {
      if (entity.getTable() == null || !DbIdentifierHelper.compareIdentifier(entity.namingStrategy().toTableName(entity.getTable()), tableName)) continue;
      List<EntityAttribute> attributes = new ArrayList<>();
      for (Entity e = entity; e != null; e = e.getParent()) attributes.addAll(e.getAttributes());
      for (EntityAttribute a : attributes) {
        if (a.isTransient() || a.getCardinality() == EntityAttribute.Cardinality.ONE_TO_MANY || a.getCardinality() == EntityAttribute.Cardinality.MANY_TO_MANY
            || a.getMappingType() == EntityAttribute.MappingType.ELEMENT_COLLECTION) continue;
        for (String column : entity.getColumnNames(entity.getProject(), a)) result.putIfAbsent(column, a);
      }
    }
    return result;
  }
}
