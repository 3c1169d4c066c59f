/*
 * Builds the model's columns. addTo fills a table with every column from collectColumns, and
 * snapshotObject picks one of them by case-insensitive name. collectColumns asks the generator for
 * the table's attributes and turns each into one or more column names. The first column for each
 * name, ignoring case, is typed through the generation context, and columns are numbered in the
 * order found. resolveType changes the type id left by setColumnDatatype into a Liquibase type and
 * records the id for the diff step.
 */
package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute;
import com.intellij.jpa.jpb.model.reference.TableAttributesInfo;
import com.intellij.liquibase.orm.JavaType;
import com.intellij.liquibase.orm.LiquibaseGenerationContext;
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import liquibase.database.Database;
import liquibase.ext.intellij.LiquibaseUtils;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.Relation;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Table;

/**
 * The columns of a model table, one for each column name of its attributes, typed through the
 * generation context.
 */
public class ColumnSnapshotGenerator extends IntellijSnapshotGenerator {
  /** The id of the {@link JavaType} a model column was typed from. */
  public static final String JAVA_TYPE_ATTR = "javaType";
  /**
   * The attribute name resolveType clears on each typed column.
   */
  static final String CONTEXT_ATTR = "generationContext";

  public ColumnSnapshotGenerator() {
    super(Column.class, new Class[]{Table.class});
  }

  /**
   * Below the other generators that add to a table, so that the columns are in the table before
   * the keys and indexes that name them are added.
   */
  @Override
  public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
    int priority = super.getPriority(objectType, database);
    // Only PRIORITY_ADDITIONAL is lowered, by one; every other priority passes through unchanged.
    return priority == PRIORITY_ADDITIONAL ? priority - 1 : priority;
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) {
    Column exampleColumn = (Column)example;
    // A column that names no table cannot be looked up, so it is not found.
    if (exampleColumn.getRelation() == null) return null;
    for (Column column : collectColumns(getDatabase(snapshot), exampleColumn.getRelation())) {
      if (column.getName().equalsIgnoreCase(exampleColumn.getName())) return column;
    }
    return null;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) {
    // Columns are added only to tables, and only when the snapshot control includes columns.
    if (!(foundObject instanceof Table table) || !snapshot.getSnapshotControl().shouldInclude(Column.class)) return;
    for (Column column : collectColumns(getDatabase(snapshot), table)) {
      table.addColumn(column);
    }
  }

  private static List<Column> collectColumns(IntellijDatabase database, Relation table) {
    Schema schema = table.getSchema();
    // A table in the default schema is looked up with a null schema name.
    String schemaName = schema != null && !schema.isDefault() ? schema.getName() : null;
    TableAttributesInfo info = database.getLiquibaseGenerator().getTableAttributes(schemaName, table.getName(), database.getAllOrmEntities());
    // A table the generator does not know gets no columns.
    if (info == null) return Collections.emptyList();
    OrmDiffModelProvider provider = getProvider(database);
    OrmEntity entity = info.getOrmEntity();
    Map<String, Column> columns = new LinkedHashMap<>();
    for (OrmEntityAttribute attribute : info.getOrmAttributes()) {
      // With an entity, one attribute may give several names; without one, it gives at most one.
      List<String> names = entity != null
                           ? provider.getColumnNames(database.getProject(), entity, attribute)
                           : nullToEmpty(provider.getColumnName(attribute, null));
      for (String name : names) {
        Column column = database.getDbObjectFactory().createColumn(name);
        column.setRelation(table);
        // Keys are lowercased with Locale.ROOT, so "ID" followed by "id" keeps only the first, and
        // only that first column is typed.
        if (columns.putIfAbsent(column.getName().toLowerCase(Locale.ROOT), column) == null) {
          LiquibaseUtils.setColumnDatatype(column, database);
          resolveType(column, database.getGenerationContext());
        }
      }
    }
    // Order starts at 1 and follows insertion, so three columns get 1, 2 and 3.
    List<Column> result = new ArrayList<>(columns.values());
    for (int i = 0; i < result.size(); i++) {
      result.get(i).setOrder(i + 1);
    }
    return result;
  }

  /**
   * Replaces the type id that {@link LiquibaseUtils#setColumnDatatype} leaves on the column with the
   * Liquibase type it stands for, and keeps the id for type comparisons.
   */
  private static void resolveType(Column column, LiquibaseGenerationContext context) {
    // The context attribute is cleared first, so it is removed even from a column without a type.
    column.setAttribute(CONTEXT_ATTR, null);
    if (column.getType() == null) return;
    // The type name on the column is the JavaType id here, not an SQL type name.
    JavaType javaType = context.getType(column.getType().getTypeName());
    column.setType(javaType.toLiquibaseDataType(context));
    column.setAttribute(JAVA_TYPE_ATTR, javaType.getId());
  }

  private static List<String> nullToEmpty(String name) {
    return name == null ? Collections.emptyList() : Collections.singletonList(name);
  }
}
