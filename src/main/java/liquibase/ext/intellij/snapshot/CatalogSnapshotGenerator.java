/*
 * Builds catalogs for the model snapshot. A catalog is made for whatever name is asked for, and it
 * is never attached to another object.
 */
package liquibase.ext.intellij.snapshot;

import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;

/**
 * Every catalog exists in the model; it holds the schemas asked for.
 */
public class CatalogSnapshotGenerator extends IntellijSnapshotGenerator {

  public CatalogSnapshotGenerator() {
    super(Catalog.class, new Class[0]);
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) {
    Catalog catalog = new Catalog(example.getName());
    // A null name counts as the default, and so does a case-insensitive match: "PUBLIC" against a
    // default of "public" is the default.
    catalog.setDefault(example.getName() == null || example.getName().equalsIgnoreCase(snapshot.getDatabase().getDefaultCatalogName()));
    return catalog;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) {
  }
}
