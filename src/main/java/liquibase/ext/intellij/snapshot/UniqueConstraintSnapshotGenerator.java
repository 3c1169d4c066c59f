/*
 * Builds the unique constraints that the Liquibase generator reports for a model table, both for a
 * lookup by constraint name and for filling in each snapshotted table. createConstraints asks for
 * the constraints of the table name, its entity and all processed entities; the entity is null
 * when no entity has that table name. Each index then becomes a constraint bound to the table,
 * with its columns in index order.
 */
package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper;
import com.intellij.jpa.jpb.model.model.Index;
import com.intellij.jpa.jpb.model.orm.model.OrmEntity;

import java.util.ArrayList;
import java.util.List;

import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Table;
import liquibase.structure.core.UniqueConstraint;

/**
 * The unique constraints of a model table.
 */
public class UniqueConstraintSnapshotGenerator extends IntellijSnapshotGenerator {

  public UniqueConstraintSnapshotGenerator() {
    super(UniqueConstraint.class, new Class[]{Table.class});
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) {
    // A constraint whose relation is not a table, including one with no relation, is not found.
    if (!(((UniqueConstraint)example).getRelation() instanceof Table table)) return null;
    for (UniqueConstraint constraint : createConstraints(table, snapshot)) {
      // Constraint names match ignoring case against the freshly built list.
      if (constraint.getName().equalsIgnoreCase(example.getName())) return constraint;
    }
    return null;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) {
    if (!(foundObject instanceof Table table) || !snapshot.getSnapshotControl().shouldInclude(UniqueConstraint.class)) return;
    table.getUniqueConstraints().addAll(createConstraints(table, snapshot));
  }

  private List<UniqueConstraint> createConstraints(Table table, DatabaseSnapshot snapshot) {
    IntellijDatabase database = getDatabase(snapshot);
    OrmEntity entity = findOrmEntity(table, snapshot);
    List<UniqueConstraint> result = new ArrayList<>();
    for (Index index : database.getLiquibaseGenerator().getUniqueConstraints(table.getName(), entity, database.getOrmEntitiesToProcess())) {
      UniqueConstraint constraint = new UniqueConstraint();
      // With an entity, the name is derived from the index and the entity; without one, from the
      // table name.
      constraint.setName(entity != null ? index.getNameNN(entity) : index.getNameNN(table.getName()));
      constraint.setRelation(table);
      List<String> columns = index.getAttributes();
      for (int i = 0; i < columns.size(); i++) {
        // Each attribute name has its escape quotes trimmed before it becomes a column at the same
        // position in the constraint.
        String name = DbIdentifierHelper.trimEscapeQuotes(columns.get(i), false);
        constraint.addColumn(i, database.getDbObjectFactory().createColumn(name).setRelation(table));
      }
      result.add(constraint);
    }
    return result;
  }
}
