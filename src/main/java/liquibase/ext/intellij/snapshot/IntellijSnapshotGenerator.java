package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;

import liquibase.database.Database;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.jvm.JdbcSnapshotGenerator;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Relation;
import liquibase.structure.core.Schema;

/**
 * Base of the generators that snapshot the entity model behind an {@link IntellijDatabase}; they
 * serve no other database.
 */
public abstract class IntellijSnapshotGenerator extends JdbcSnapshotGenerator {
  protected static final Logger LOG = Logger.getInstance(IntellijSnapshotGenerator.class);

  private final Class<? extends DatabaseObject> defaultFor;
  private final Class<? extends DatabaseObject>[] addsTo;

  protected IntellijSnapshotGenerator(Class<? extends DatabaseObject> defaultFor, Class<? extends DatabaseObject>[] addsTo) {
    super(defaultFor, addsTo);
    this.defaultFor = defaultFor;
    this.addsTo = addsTo;
  }

  @Override
  public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
    if (!(database instanceof IntellijDatabase)) return PRIORITY_NONE;
    if (defaultFor.isAssignableFrom(objectType)) return PRIORITY_DATABASE;
    for (Class<? extends DatabaseObject> type : addsTo) {
      if (type.isAssignableFrom(objectType)) return PRIORITY_ADDITIONAL;
    }
    return PRIORITY_NONE;
  }

  protected static IntellijDatabase getDatabase(DatabaseSnapshot snapshot) {
    return (IntellijDatabase)snapshot.getDatabase();
  }

  protected static OrmDiffModelProvider getProvider(IntellijDatabase database) {
    return OrmDiffModelProvider.Companion.getForFramework(database.getOrmFramework());
  }

  /**
   * The entity whose table this is; null for join and collection tables and unknown tables.
   */
  protected OrmEntity findOrmEntity(Relation table, DatabaseSnapshot snapshot) {
    return getDatabase(snapshot).findOrmEntityByTableName(table.getName());
  }

  /**
   * Whether a schema named in the model (null for none) is the given snapshot schema; no name
   * means the database's default schema.
   */
  protected static boolean isInSchema(IntellijDatabase database, String modelSchema, Schema schema) {
    String schemaName = schema == null ? null : schema.getName();
    String defaultSchema = database.getDefaultSchemaName();
    String wanted = StringUtil.isEmpty(modelSchema) ? defaultSchema : database.getDbObjectFactory().getNamingStrategy().toSchemaName(modelSchema);
    if (schemaName == null) return StringUtil.equalsIgnoreCase(wanted, defaultSchema);
    return StringUtil.equalsIgnoreCase(wanted, schemaName) || (wanted == null && defaultSchema == null);
  }
}
