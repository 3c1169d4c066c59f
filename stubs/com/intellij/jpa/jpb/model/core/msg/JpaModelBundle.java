// Stand-in for the IDE host: the JPA model's UI texts.
package com.intellij.jpa.jpb.model.core.msg;

import java.text.MessageFormat;
import java.util.Map;

public final class JpaModelBundle {
  private static final Map<String, String> TEXTS = Map.ofEntries(
    Map.entry("ViewPropertiesPanel.selectAll", "Select All"),
    Map.entry("ViewPropertiesPanel.unselectAll", "Unselect All"),
    Map.entry("db.connection", "DB connection"),
    Map.entry("diff.scope.all.places", "All places"),
    Map.entry("diff.scope.project", "Project"),
    Map.entry("diff.scope.project.and.libraries", "Project and libraries"),
    Map.entry("diff.scope.project.and.tests", "Project and tests"),
    Map.entry("diff.scope.test", "Tests"),
    Map.entry("diff.scope.selected.entities", "Selected entities"),
    Map.entry("do.u.want.to.recalculate.the.persistence.unit", "Do you want to recalculate the persistence unit?"),
    Map.entry("field.required", "{0} is required"),
    Map.entry("learn.more", "Learn more"),
    Map.entry("mapping.types", "Mapping types"),
    Map.entry("select.at.least.one.entity", "Select at least one entity"),
    Map.entry("select.entities", "Select entities"),
    Map.entry("selected.persistence.unit.does.not.contain.entities", "The selected persistence unit contains no entities"),
    Map.entry("velocity.template", "Velocity template"),
    Map.entry("EntityPropertiesPanel.persistenceUnit", "Persistence unit"));

  public static String message(String key, Object... params) {
    String text = TEXTS.getOrDefault(key, key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }

  public static String messageWithColon(String key) { return message(key) + ":"; }
}
