// Stand-in for the IDE host: entity questions.
package com.intellij.jpa.jpb.model.util;

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;
import com.intellij.jpa.jpb.model.model.EntityPsi;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EntityUtil {
  public static boolean isPersistentEntity(Entity entity) { return entity.isPersistentEntity(); }

  public static boolean isIdAttrWithSequenceOrAutoStrategy(EntityAttribute attribute, Project project) {
    return attribute.isId() && (attribute.getGeneratedStrategy() == EntityAttribute.GeneratedStrategy.SEQUENCE
                                || attribute.getGeneratedStrategy() == EntityAttribute.GeneratedStrategy.AUTO);
  }

  /** The physical schema names the entities name, with the entities of each. */
  public static Map<String, List<Entity>> getAllSchemas(Project project) {
    Map<String, List<Entity>> result = new LinkedHashMap<>();
    for (EntityPsi e : EntitySearch.getInstance(project).sources().entities()) {
      if (e.getSchema() == null) continue;
      result.computeIfAbsent(e.namingStrategy().toSchemaName(e.getSchema()), k -> new ArrayList<>()).add(e);
    }
    return result;
  }

  public static String getPackageName(PsiClass psiClass) {
    String fqn = psiClass.getQualifiedName();
    return fqn == null || !fqn.contains(".") ? "" : fqn.substring(0, fqn.lastIndexOf('.'));
  }
}
