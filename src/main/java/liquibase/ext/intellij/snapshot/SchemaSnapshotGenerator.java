/*
 * Answers every schema lookup with a new schema object, so any schema Liquibase asks about exists;
 * the table and sequence generators add what it holds. A null example name becomes the database's
 * default schema name. The schema is marked default when its name is still null or matches that
 * default, ignoring case.
 */
package liquibase.ext.intellij.snapshot;

import com.intellij.openapi.util.text.StringUtil;

import liquibase.database.Database;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;
import liquibase.structure.core.Schema;

/**
 * Every schema exists in the model: the entities decide what it holds.
 */
public class SchemaSnapshotGenerator extends IntellijSnapshotGenerator {

  public SchemaSnapshotGenerator() {
    super(Schema.class, new Class[0]);
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) {
    Database database = snapshot.getDatabase();
    Schema exampleSchema = (Schema)example;
    String name = exampleSchema.getName() == null ? database.getDefaultSchemaName() : exampleSchema.getName();
    Schema schema = new Schema(new Catalog(exampleSchema.getCatalogName()), name);
    schema.setDefault(name == null || StringUtil.equalsIgnoreCase(name, database.getDefaultSchemaName()));
    return schema;
  }

  /**
   * No type is listed for schemas to be added to, so this does nothing.
   */
  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) {
  }
}
