package liquibase.ext.intellij.diff;

import com.intellij.liquibase.orm.UnknownType;
import liquibase.change.Change;
import liquibase.change.ColumnConfig;
import liquibase.change.core.CreateTableChange;
import liquibase.database.Database;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGeneratorChain;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.Table;

/**
 * Takes over table diffs from the base generator so that a column of a type with no known mapping
 * keeps its marker as written: the base generator upper-cases unknown types, which would hide the
 * Java class name the marker carries.
 */
public class MissingTableChangeGenerator extends liquibase.diff.output.changelog.core.MissingTableChangeGenerator {
  @Override
  public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
    return Table.class.isAssignableFrom(objectType) ? PRIORITY_ADDITIONAL : PRIORITY_NONE;
  }

  @Override
  public Change[] fixMissing(DatabaseObject missingObject, DiffOutputControl control, Database referenceDatabase,
                             Database comparisonDatabase, ChangeGeneratorChain chain) {
    Change[] changes = super.fixMissing(missingObject, control, referenceDatabase, comparisonDatabase, chain);
    for (Change change : changes == null ? new Change[0] : changes) {
      if (!(change instanceof CreateTableChange createTable)) continue;
      for (ColumnConfig columnConfig : createTable.getColumns()) {
        Column column = ((Table)missingObject).getColumn(columnConfig.getName());
        if (column != null && column.getType() != null && column.getType().getTypeName().startsWith(UnknownType.TYPE_PREFIX)) {
          columnConfig.setType(column.getType().toString());
        }
      }
    }
    return changes;
  }
}
