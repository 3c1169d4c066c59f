/*
 * Builds the model's foreign keys. findForeignKeys takes its constraints from the first source
 * that matches the table: the mapped entity's associations, then a collection table, then a join
 * table. createForeignKeys keeps those whose referencing table is this table and turns each into a
 * Liquibase ForeignKey. addTo appends them to the table's outgoing keys, and snapshotObject finds
 * one by case-insensitive name.
 */
package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.model.CollectionTableAttribute;
import com.intellij.jpa.jpb.model.model.JoinTableAttribute;
import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.liquibase.orm.LiquibaseModelObjectFactory;
import com.intellij.liquibase.orm.ddl.LiquibaseGenerator;
import com.intellij.liquibase.orm.ddl.model.JForeignKey;
import com.intellij.liquibase.orm.ddl.model.JTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Table;

/**
 * The foreign keys a model table holds: those of its entity's associations, or those of the join
 * or collection table it is.
 */
public class ForeignKeySnapshotGenerator extends IntellijSnapshotGenerator {

  public ForeignKeySnapshotGenerator() {
    super(ForeignKey.class, new Class[]{Table.class});
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) {
    // Without a referencing table the key cannot be looked up.
    Table table = ((ForeignKey)example).getForeignKeyTable();
    if (table == null) return null;
    for (ForeignKey foreignKey : createForeignKeys(table, snapshot)) {
      if (foreignKey.getName().equalsIgnoreCase(example.getName())) return foreignKey;
    }
    return null;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) {
    if (!(foundObject instanceof Table table) || !snapshot.getSnapshotControl().shouldInclude(ForeignKey.class)) return;
    // Keys are added only to tables, and only when the snapshot control includes foreign keys.
    table.getOutgoingForeignKeys().addAll(createForeignKeys(table, snapshot));
  }

  private List<ForeignKey> createForeignKeys(Table table, DatabaseSnapshot snapshot) {
    IntellijDatabase database = getDatabase(snapshot);
    LiquibaseModelObjectFactory factory = database.getDbObjectFactory();
    List<ForeignKey> result = new ArrayList<>();
    for (JForeignKey jForeignKey : findForeignKeys(table, snapshot)) {
      // Names are compared after the factory's naming, ignoring case; constraints of any other
      // table are skipped.
      if (!factory.createTable(jForeignKey.getForeignKeyTable().getName()).getName().equalsIgnoreCase(table.getName())) continue;
      Table primaryKeyTable = factory.createTable(jForeignKey.getPrimaryKeyTable().getName());
      primaryKeyTable.setSchema(getSchema(jForeignKey.getPrimaryKeyTable(), table));
      ForeignKey foreignKey = new ForeignKey(jForeignKey.getName());
      foreignKey.setForeignKeyTable(table);
      foreignKey.setPrimaryKeyTable(primaryKeyTable);
      // The key columns are new objects with a name and table only, not the columns already in the
      // snapshot.
      jForeignKey.getForeignKeyColumns().forEach(name -> foreignKey.addForeignKeyColumn(factory.createColumn(name).setRelation(table)));
      jForeignKey.getPrimaryKeyColumns().forEach(name -> foreignKey.addPrimaryKeyColumn(factory.createColumn(name).setRelation(primaryKeyTable)));
      // With no delete rule in the model, the key's rule is left unset.
      if (jForeignKey.getOnDelete() != null) foreignKey.setDeleteRule(jForeignKey.getOnDelete());
      result.add(foreignKey);
    }
    return result;
  }

  private List<JForeignKey> findForeignKeys(Table table, DatabaseSnapshot snapshot) {
    IntellijDatabase database = getDatabase(snapshot);
    LiquibaseGenerator generator = database.getLiquibaseGenerator();
    OrmEntity entity = findOrmEntity(table, snapshot);
    if (entity != null) return generator.generateForeignKeysConstraints(entity);
    List<OrmEntity> entities = database.getOrmEntitiesToProcess();
    // A collection table is checked before a join table, so a name matching both uses the
    // collection table.
    CollectionTableAttribute collectionTable = generator.findCollectionTableAttribute(table.getName(), entities);
    if (collectionTable != null) return generator.generateCollectionTableConstraints(collectionTable.getEntity(), collectionTable.getAttribute());
    JoinTableAttribute joinTable = generator.findJoinTableAttribute(table.getName(), entities);
    if (joinTable != null) return generator.generateJoinTableConstraints(joinTable.getEntity(), joinTable.getAttribute());
    return Collections.emptyList();
  }

  /**
   * The referenced table's own schema when the model names one, else the referencing table's.
   */
  private static Schema getSchema(JTable jTable, Table table) {
    // Without a schema on the referencing table, the result is null even when the model names a
    // schema.
    if (jTable.getSchema() == null || table.getSchema() == null) return table.getSchema();
    // Given a referencing table in catalog c and a model schema "audit", the key points to schema
    // "audit" of catalog c.
    return new Schema(table.getSchema().getCatalog(), jTable.getSchema());
  }
}
