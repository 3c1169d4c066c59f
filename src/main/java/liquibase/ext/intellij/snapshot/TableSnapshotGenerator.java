/*
 * Lists the tables of one schema from the entity model: first each processed entity's own table,
 * with its comment as remarks, then the join tables and collection tables of those entities. A
 * lookup by example and each schema that gets its tables added both rebuild the whole list through
 * collectTables, which is package-visible. Tables whose names are empty or ignored by the
 * generation context are left out. Later duplicates of a name are left out too.
 */
package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.model.CollectionTableAttribute;
import com.intellij.jpa.jpb.model.model.JoinTableAttribute;
import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.liquibase.orm.LiquibaseModelObjectFactory;
import com.intellij.liquibase.orm.ddl.LiquibaseGenerator;
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Table;

/**
 * The tables of the processed entities, their join tables and their collection tables.
 */
public class TableSnapshotGenerator extends IntellijSnapshotGenerator {

  public TableSnapshotGenerator() {
    super(Table.class, new Class[]{Schema.class});
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) {
    Table exampleTable = (Table)example;
    for (Table table : collectTables(getDatabase(snapshot), exampleTable.getSchema())) {
      // Matching ignores case; a name that is not in the list gives null.
      if (table.getName().equalsIgnoreCase(exampleTable.getName())) return table;
    }
    return null;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) {
    if (!(foundObject instanceof Schema schema) || !snapshot.getSnapshotControl().shouldInclude(Table.class)) return;
    for (Table table : collectTables(getDatabase(snapshot), schema)) {
      schema.addDatabaseObject(table);
    }
  }

  static List<Table> collectTables(IntellijDatabase database, Schema schema) {
    OrmDiffModelProvider provider = getProvider(database);
    LiquibaseGenerator generator = database.getLiquibaseGenerator();
    List<OrmEntity> entities = database.getOrmEntitiesToProcess();
    // Keys are lower-cased names, so the first table with a name wins. A later entity, join table
    // or collection table named the same in any case is dropped. Insertion order keeps entity
    // tables ahead of join and collection tables in the result.
    Map<String, Table> tables = new LinkedHashMap<>();
    for (OrmEntity entity : entities) {
      if (isInSchema(database, provider.getSchemaName(entity), schema)) {
        addTable(tables, database, provider.getTableName(entity), schema, provider.getComment(entity));
      }
    }
    for (Map.Entry<String, JoinTableAttribute> entry : generator.getJoinTables(entities).entrySet()) {
      // A join table counts as part of the schema of the entity its attribute belongs to, read
      // straight from that entity rather than through the provider.
      if (isInSchema(database, entry.getValue().getEntity().getSchema(), schema)) {
        addTable(tables, database, entry.getKey(), schema, null);
      }
    }
    for (CollectionTableAttribute attribute : generator.getCollectionTables(entities)) {
      // Collection tables follow the same rule as join tables: their schema is their owning
      // entity's schema.
      if (isInSchema(database, attribute.getEntity().getSchema(), schema)) {
        addTable(tables, database, attribute.getTableName(), schema, null);
      }
    }
    return new ArrayList<>(tables.values());
  }

  private static void addTable(Map<String, Table> tables, IntellijDatabase database, String name, Schema schema, String remarks) {
    // A null or empty table name adds nothing.
    if (StringUtil.isEmpty(name)) return;
    LiquibaseModelObjectFactory factory = database.getDbObjectFactory();
    Table table = factory.createTable(name);
    // The ignore check and the map key both use the name the factory gave the table, not the name
    // passed in.
    if (database.getGenerationContext().isIgnoreTableName(table.getName())) return;
    table.setSchema(schema);
    table.setRemarks(remarks);
    tables.putIfAbsent(table.getName().toLowerCase(Locale.ROOT), table);
  }
}
