/*
 * Builds Liquibase Index snapshot objects from ORM entity metadata rather than by reading a live
 * database. snapshotObject resolves one example index: it finds the entity for the index's
 * relation, regenerates that entity's indexes and returns the one whose name and column list match
 * the example. addTo takes a found Table, regenerates every index from its entity,
 * element-collection table or join table, and appends them to the table. Both paths build each
 * Index the same way, adding any soft-delete column last and recording its name as an attribute.
 * The generator and object factory come from the snapshot's database, which is cast to
 * IntellijDatabase.
 */
package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.model.CollectionTableAttribute;
import com.intellij.jpa.jpb.model.model.JoinTableAttribute;
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework;
import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.liquibase.orm.LiquibaseModelObjectFactory;
import com.intellij.liquibase.orm.ddl.LiquibaseGenerator;
import com.intellij.liquibase.orm.ddl.model.JIndex;
import com.intellij.liquibase.orm.ddl.model.JSoftDeleteIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.Relation;
import liquibase.structure.core.Table;
import liquibase.structure.core.UniqueConstraint;

public class IndexSnapshotGenerator extends IntellijSnapshotGenerator {

  public IndexSnapshotGenerator() {
    super(Index.class, new Class[]{Table.class, ForeignKey.class, UniqueConstraint.class});
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // An example that already has a snapshot id is returned as is, so an index that was already
    // snapshotted is not regenerated.
    if (example.getSnapshotId() != null) {
      return example;
    }

    Index exampleIndex = (Index) example;
    Relation table = exampleIndex.getRelation();
    OrmEntity entity = findOrmEntity(table, snapshot);
    // With no ORM entity for the relation there is nothing to generate from, so the caller gets
    // its own example back.
    if (entity == null) return example;
    IntellijDatabase database = (IntellijDatabase) snapshot.getDatabase();
    LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();
    LiquibaseModelObjectFactory dbObjectFactory = database.getDbObjectFactory();

    List<JIndex> indexes = liquibaseGenerator.generateIndexes(entity);
    for (JIndex jIndex : indexes) {
      // Names are compared case-insensitively, so an example named "IDX_OWNER" matches a generated
      // "idx_owner".
      if (!StringUtil.equalsIgnoreCase(exampleIndex.getName(), jIndex.getName())) continue;

      Index index = new Index();
      index.setRelation(table);
      index.setName(jIndex.getName());
      index.setUnique(jIndex.isUnique());
      jIndex.getColumns().forEach(columnName -> index.getColumns().add(dbObjectFactory.createIndexColumn(columnName).setRelation(table)));
      // The soft-delete column is appended after the regular columns, so it is the last entry in
      // the column list compared below.
      if (jIndex instanceof JSoftDeleteIndex) {
        String softDeleteColumnName = ((JSoftDeleteIndex) jIndex).getSoftDeleteColumn();
        Column softDeleteColumn = dbObjectFactory.createIndexColumn(softDeleteColumnName).setRelation(table);
        index.addColumn(softDeleteColumn);
        index.setAttribute("softDeleteColumn", softDeleteColumn.getName());
      }

      // A name match alone is not enough; the column lists must also match, ignoring case. The
      // matched index is added to the table's indexes before it is returned.
      if (index.getColumnNames().equalsIgnoreCase(exampleIndex.getColumnNames())) {
        LOG.info("Found index " + index.getName());
        table.getIndexes().add(index);
        return index;
      }
    }

    // No generated index matched by both name and columns.
    return example;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // Does nothing when the snapshot control excludes indexes.
    if (!snapshot.getSnapshotControl().shouldInclude(Index.class)) {
      return;
    }
    IntellijDatabase database = (IntellijDatabase) snapshot.getDatabase();
    // Indexes are generated only for the JPA framework; any other framework adds none.
    if (database.getOrmFramework() != JpaOrmFramework.INSTANCE) return;
    LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();
    LiquibaseModelObjectFactory dbObjectFactory = database.getDbObjectFactory();

    // Only tables get indexes here; any other found object type is ignored.
    if (foundObject instanceof Table) {
      Table table = (Table) foundObject;
      // null means no source was found. The sources are tried in order: entity, then collection
      // table, then join table, and the first hit wins.
      List<JIndex> jIndexes = null;
      OrmEntity entity = findOrmEntity(table, snapshot);
      if (entity != null) {
        jIndexes = liquibaseGenerator.generateIndexes(entity);
      } else {
        CollectionTableAttribute collectionTableAttribute = liquibaseGenerator.findCollectionTableAttribute(table.getName(),
                                                                                               database.getOrmEntitiesToProcess());
        if (collectionTableAttribute != null) {
          jIndexes = liquibaseGenerator.generateCollectionTableIndexes(table.getName(),
                                                            collectionTableAttribute.getEntity(),
                                                            collectionTableAttribute.getAttribute());
        } else {
            JoinTableAttribute joinTableAttr  = liquibaseGenerator.findJoinTableAttribute(table.getName(),
                    database.getOrmEntitiesToProcess());
            if (joinTableAttr != null) {
              jIndexes = liquibaseGenerator.generateJoinTableIndexes(table.getName(),
                      joinTableAttr.getEntity(),
                      joinTableAttr.getAttribute());
            }
        }
      }
      // A table that matches none of the three sources gets no indexes.
      if (jIndexes == null) return;

      for (JIndex jIndex : jIndexes) {
        Index index = new Index();
        index.setRelation(table);
        index.setName(jIndex.getName());
        index.setUnique(jIndex.isUnique());

        for (String columnName : jIndex.getColumns()) {
          Column indexColumn = dbObjectFactory.createIndexColumn(columnName).setRelation(table);
          // Every index column must already be on the table, compared ignoring case. Otherwise the
          // exception ends addTo, and indexes added in earlier iterations stay on the table.
          if (!ContainerUtil.exists(table.getColumns(), tableColumn -> tableColumn.getName().equalsIgnoreCase(indexColumn.getName()))) {
            throw new IllegalStateException("Column for index is not found. Table - " + table.getName() + "; Column - " + indexColumn.getName());
          }
          index.getColumns().add(indexColumn);
        }
        // Unlike the regular columns, the soft-delete column is not checked against the table's
        // columns.
        if (jIndex instanceof JSoftDeleteIndex) {
          String softDeleteColumnName = ((JSoftDeleteIndex) jIndex).getSoftDeleteColumn();
          Column softDeleteColumn = dbObjectFactory.createIndexColumn(softDeleteColumnName).setRelation(table);
          index.addColumn(softDeleteColumn);
          index.setAttribute("softDeleteColumn", softDeleteColumn.getName());
        }
        LOG.info("Found index " + index.getName());
        table.getIndexes().add(index);
      }
    }
  }
}
