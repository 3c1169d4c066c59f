/*
 * Builds the primary key of a model table from the entity behind it, both when Liquibase looks up
 * one key by example and when it fills in each table it has already found. Both paths go through
 * createPrimaryKey, which finds the entity by table name and gathers the column names of every id
 * attribute. It then names the key from the configured primary-key prefix and the table name. It
 * returns null for a table with no entity or with no id columns, and the caller then leaves the
 * table without a key.
 */
package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute;
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig;
import com.intellij.liquibase.orm.config.PkConstraintName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.PrimaryKey;
import liquibase.structure.core.Table;

/**
 * The primary key of an entity table: the columns of its id attributes, named by the project's
 * primary-key prefix.
 */
public class PrimaryKeySnapshotGenerator extends IntellijSnapshotGenerator {

  public PrimaryKeySnapshotGenerator() {
    // Keys are answered directly when asked for by example, and added to tables that the table
    // generator has already snapshotted.
    super(PrimaryKey.class, new Class[]{Table.class});
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) {
    Table table = ((PrimaryKey)example).getTable();
    // An example key that is not attached to a table cannot be matched to an entity, so nothing is
    // found for it.
    return table == null ? null : createPrimaryKey(table, snapshot);
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) {
    // Tables are left alone when the snapshot control excludes primary keys.
    if (!(foundObject instanceof Table table) || !snapshot.getSnapshotControl().shouldInclude(PrimaryKey.class)) return;
    PrimaryKey primaryKey = createPrimaryKey(table, snapshot);
    if (primaryKey != null) table.setPrimaryKey(primaryKey);
  }

  private PrimaryKey createPrimaryKey(Table table, DatabaseSnapshot snapshot) {
    OrmEntity entity = findOrmEntity(table, snapshot);
    if (entity == null) return null;
    IntellijDatabase database = getDatabase(snapshot);
    List<String> columnNames = new ArrayList<>();
    // Each id attribute adds all of its columns in turn, so a composite id of two single-column
    // attributes gives a two-column key in attribute order.
    for (OrmEntityAttribute attribute : database.getLiquibaseGenerator().getIdAttributes(entity)) {
      columnNames.addAll(getProvider(database).getColumnNames(database.getProject(), entity, attribute));
    }
    if (columnNames.isEmpty()) return null;
    // With no primary-key naming setting, the prefix passed on to the name generator is null.
    String prefix = Optional.ofNullable(DatabaseMigrationConfig.getInstance(database.getProject()).getState().getPkConstraintName())
      .map(PkConstraintName::getPrefix).orElse(null);
    PrimaryKey primaryKey = new PrimaryKey();
    primaryKey.setName(database.getLiquibaseGenerator().generateConstraintName(prefix, table.getName(), null, Collections.emptyList()));
    primaryKey.setTable(table);
    // Column positions start at 0 and follow the order in which the names were gathered.
    for (int i = 0; i < columnNames.size(); i++) {
      primaryKey.addColumn(i, database.getDbObjectFactory().createColumn(columnNames.get(i)).setRelation(table));
    }
    return primaryKey;
  }
}
