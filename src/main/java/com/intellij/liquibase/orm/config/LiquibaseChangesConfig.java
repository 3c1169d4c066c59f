/*
 * Project-level settings, saved in jpb-settings.xml, that hold two lists: the known Liquibase
 * change kinds and the single changes excluded from the diff. Callers look up a kind by tag name
 * and ask whether a changelog tag is enabled or ignored. Excluding and restoring a change both go
 * through createIdentifier, which reduces a tag to its local name plus the object it touches. The
 * platform reads this same instance through getState and writes loaded values back through
 * loadState, so both lists are the shared state and the setters serve the serializer.
 */
package com.intellij.liquibase.orm.config;

import com.intellij.liquibase.orm.config.LiquibaseChange.Category;
import com.intellij.liquibase.orm.config.LiquibaseChange.DangerLevel;
import com.intellij.liquibase.orm.config.LiquibaseChange.Location;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.XCollection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of Liquibase changes the diff knows, each with its category, danger level and the
 * changelog it goes to, and the single changes excluded from the diff (by tag name and the name of
 * the table, column, constraint, index or sequence they touch).
 */
@Service(Service.Level.PROJECT)
@State(name = "LiquibaseChangesConfig", storages = @Storage("jpb-settings.xml"))
public final class LiquibaseChangesConfig implements PersistentStateComponent<LiquibaseChangesConfig> {

  /**
   * Starts with the built-in kinds; loadState copies a stored list over it when saved settings
   * exist.
   */
  private List<LiquibaseChange> liquibaseChanges = createDefaultChanges();
  /**
   * Empty until the user excludes a change; excludeChange keeps each identifier in it at most
   * once, as judged by LiquibaseChangeIdentifier's equals.
   */
  private List<LiquibaseChangeIdentifier> excludeChanges = new ArrayList<>();

  /**
   * One instance per project, kept by the platform's service container, so every caller shares the
   * same lists.
   */
  public static LiquibaseChangesConfig getInstance(Project project) {
    return project.getService(LiquibaseChangesConfig.class);
  }

  /**
   * Names the element this list is stored under in the settings XML.
   */
  @XCollection(propertyElementName = "liquibase-changes")
  public List<LiquibaseChange> getLiquibaseChanges() {
    return liquibaseChanges;
  }

  public void setLiquibaseChanges(List<LiquibaseChange> liquibaseChanges) {
    this.liquibaseChanges = liquibaseChanges;
  }

  /**
   * Names the element the excluded identifiers are stored under in the settings XML.
   */
  @XCollection(propertyElementName = "exclude-changes")
  public List<LiquibaseChangeIdentifier> getExcludeChanges() {
    return excludeChanges;
  }

  public void setExcludeChanges(List<LiquibaseChangeIdentifier> excludeChanges) {
    this.excludeChanges = excludeChanges;
  }

  /**
   * Scans the list in order, so if two kinds share a tag name the first one wins; gives null for a
   * tag name no kind has.
   */
  public @Nullable LiquibaseChange findChangeByTagName(String tagName) {
    for (LiquibaseChange change : liquibaseChanges) {
      if (change.getName().equals(tagName)) return change;
    }
    return null;
  }

  /**
   * A change is ignored when its kind is set to be ignored or hidden, or when the change itself is
   * excluded.
   */
  public boolean isChangeIgnored(@NotNull XmlTag tag, @Nullable LiquibaseChange change) {
    // The kind is checked first; with no known kind (null) only the per-change exclusion decides.
    if (change != null && isIgnoredLocation(change.getLocation())) return true;
    // A fresh identifier is built from the tag and matched by equals against the stored ones.
    return excludeChanges.contains(createIdentifier(tag));
  }

  /**
   * Unknown kinds count as enabled.
   */
  public boolean isChangeEnabled(String tagName) {
    LiquibaseChange change = findChangeByTagName(tagName);
    // E.g. "dropTable" set to IGNORE gives false, while a tag name missing from the list gives
    // true.
    return change == null || !isIgnoredLocation(change.getLocation());
  }

  public void excludeChange(@NotNull XmlTag tag) {
    LiquibaseChangeIdentifier identifier = createIdentifier(tag);
    // The contains check keeps a repeated exclude of the same change from adding a second entry.
    if (!excludeChanges.contains(identifier)) excludeChanges.add(identifier);
  }

  public void removeFromExcluded(@NotNull XmlTag tag) {
    // Removes the first equal entry, which is the only one because excludeChange never adds
    // duplicates; an unexcluded tag leaves the list unchanged.
    excludeChanges.remove(createIdentifier(tag));
  }

  @Override
  public LiquibaseChangesConfig getState() {
    // Returning this hands the serializer the live lists, so any change to them is what gets
    // saved.
    return this;
  }

  /**
   * Copies the loaded values into this instance, since getState returns it and callers keep it.
   */
  @Override
  public void loadState(@NotNull LiquibaseChangesConfig state) {
    XmlSerializerUtil.copyBean(state, this);
  }

  /**
   * IGNORE and HIDE both count as ignored; any other location leaves the kind enabled.
   */
  private static boolean isIgnoredLocation(Location location) {
    return location == Location.IGNORE || location == Location.HIDE;
  }

  /**
   * The name a change is known by: its constraint, index or sequence name, else "table.column" for a
   * column change, else its table name. E.g. dropColumn of ORDERS.NOTE gives ("dropColumn",
   * "ORDERS.NOTE").
   */
  private static LiquibaseChangeIdentifier createIdentifier(XmlTag tag) {
    // Precedence is constraintName, then indexName, then sequenceName; the first attribute present
    // wins.
    String name = firstNonNull(tag.getAttributeValue("constraintName"), tag.getAttributeValue("indexName"),
                               tag.getAttributeValue("sequenceName"));
    if (name == null) {
      String tableName = tag.getAttributeValue("tableName");
      String columnName = tag.getAttributeValue("columnName");
      // addColumn carries its column on a nested column tag rather than an attribute, and only the
      // first one is read: addColumn on ORDERS with columns NOTE and CODE gives "ORDERS.NOTE".
      if (columnName == null && "addColumn".equals(tag.getLocalName())) {
        XmlTag columnTag = tag.findFirstSubTag("column");
        columnName = columnTag == null ? null : columnTag.getAttributeValue("name");
      }
      // Without a column name the identifier is just the table name, which stays null if the tag
      // has no tableName either.
      name = columnName == null ? tableName : tableName + "." + columnName;
    }
    return new LiquibaseChangeIdentifier(tag.getLocalName(), name);
  }

  /**
   * Gives null when every value is null or none is passed.
   */
  private static String firstNonNull(String... values) {
    for (String value : values) {
      if (value != null) return value;
    }
    return null;
  }

  /**
   * Builds the 26 default kinds, grouped by category. No location is passed, so each kind takes
   * whatever LiquibaseChange's three-argument constructor sets. The order here is the order
   * findChangeByTagName searches.
   */
  private static List<LiquibaseChange> createDefaultChanges() {
    List<LiquibaseChange> changes = new ArrayList<>();
    changes.add(new LiquibaseChange(Category.TABLE, "createTable", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.TABLE, "renameTable", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.TABLE, "dropTable", DangerLevel.DANGER));
    changes.add(new LiquibaseChange(Category.COLUMN, "addColumn", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.COLUMN, "renameColumn", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.COLUMN, "modifyDataType", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.COLUMN, "addNotNullConstraint", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.COLUMN, "dropNotNullConstraint", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.COLUMN, "addDefaultValue", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.COLUMN, "dropDefaultValue", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.COLUMN, "addAutoIncrement", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.COLUMN, "dropColumn", DangerLevel.DANGER));
    changes.add(new LiquibaseChange(Category.PRIMARY_KEY, "addPrimaryKey", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.PRIMARY_KEY, "dropPrimaryKey", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.FOREIGN_KEY, "addForeignKeyConstraint", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.FOREIGN_KEY, "dropForeignKeyConstraint", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.UNIQUE_CONSTRAINT, "addUniqueConstraint", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.UNIQUE_CONSTRAINT, "dropUniqueConstraint", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.INDEX, "createIndex", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.INDEX, "dropIndex", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.SEQUENCE, "createSequence", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.SEQUENCE, "renameSequence", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.SEQUENCE, "alterSequence", DangerLevel.CAUTION));
    changes.add(new LiquibaseChange(Category.SEQUENCE, "dropSequence", DangerLevel.DANGER));
    changes.add(new LiquibaseChange(Category.COMMENT, "setTableRemarks", DangerLevel.SAFE));
    changes.add(new LiquibaseChange(Category.COMMENT, "setColumnRemarks", DangerLevel.SAFE));
    return changes;
  }
}
