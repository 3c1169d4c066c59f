/*
 * Extends Liquibase's missing-column generator for diffs where one side is an IntelliJ model
 * database and the other a real RDBMS. fixMissing resolves the column type, delegates to the base
 * generator, and after each AddColumnChange appends extra changes: an update that fills the new
 * discriminator column, then a separate not-null constraint. These steps edit the AddColumnConfig
 * constraints in place. The not-null step strips nullable=false from the inline definition, and on
 * H2 the primary-key pass then puts it back, so the order of calls inside fixMissing matters.
 */
package liquibase.ext.intellij.diff;

import com.intellij.jpa.jpb.model.backend.ed.EntityDesignHelper;
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.service.JpabGeneratorManager;
import com.intellij.jpa.jpb.model.util.OrmUtil;
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig;
import com.intellij.liquibase.orm.config.DatabaseMigrationState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import liquibase.change.AddColumnConfig;
import liquibase.change.Change;
import liquibase.change.ColumnConfig;
import liquibase.change.ConstraintsConfig;
import liquibase.change.core.AddColumnChange;
import liquibase.change.core.AddNotNullConstraintChange;
import liquibase.change.core.UpdateDataChange;
import liquibase.database.Database;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGeneratorChain;
import liquibase.ext.intellij.LiquibaseUtils;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.PrimaryKey;
import liquibase.structure.core.Relation;
import liquibase.structure.core.Table;
import liquibase.structure.core.View;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MissingColumnChangeGenerator extends liquibase.diff.output.changelog.core.MissingColumnChangeGenerator {
  @Override
  public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
    // Only columns are handled; PRIORITY_ADDITIONAL ranks this generator above the default one for
    // them, and every other object type is declined with PRIORITY_NONE.
    if (Column.class.isAssignableFrom(objectType)) {
      return PRIORITY_ADDITIONAL;
    }
    return PRIORITY_NONE;
  }

  @Override
  public Change[] fixMissing(DatabaseObject missingObject,
                             DiffOutputControl control,
                             Database referenceDatabase,
                             Database comparisonDatabase,
                             ChangeGeneratorChain chain) {
    // Either argument may be the IntelliJ side; a null result means neither is, and the base
    // changes are then returned untouched after the type check.
    final IntellijDatabase intellijDatabase = LiquibaseUtils
      .getIntellijDatabase(referenceDatabase, comparisonDatabase);
    // Runs before the base generator so it builds its AddColumnChange from a resolved type instead
    // of a null one.
    checkColumnType(missingObject, intellijDatabase);
    final Change[] superChanges = super.fixMissing(missingObject, control, referenceDatabase, comparisonDatabase, chain);
    if (intellijDatabase == null) return superChanges;
    
    // The non-IntelliJ side is the real database, and its DbType drives the dialect choices below.
    final Database rdbmsDatabase = intellijDatabase == referenceDatabase ? comparisonDatabase : referenceDatabase;
    List<Change> result = new ArrayList<>();
    if (superChanges != null) {
      for (Change change : superChanges) {
        result.add(change);
        // Extra changes are added straight after their AddColumnChange, so the column exists
        // before it is updated or constrained.
        if (change instanceof AddColumnChange) {
          result.addAll(generateAdditionalChanges(intellijDatabase, rdbmsDatabase, control, (Column)missingObject, (AddColumnChange)change));
          // Must follow generateAdditionalChanges, which may already have cleared nullable on this
          // same config; on H2 this restores it inline for primary-key columns.
          addNotNullConstraintIfNeed(missingObject, rdbmsDatabase, (AddColumnChange)change);
        }
      }
    }
    return result.toArray(new Change[0]);
  }

  /**
   * Applies to H2 only; on any other type the configs are left as generateAdditionalChanges left
   * them.
   */
  private static void addNotNullConstraintIfNeed(DatabaseObject missingObject, Database rdbmsDatabase, AddColumnChange change) {
    DbType type = LiquibaseUtils.getDatabaseType(rdbmsDatabase);
    if (type != DbType.H2) return;
      
    for (AddColumnConfig column : change.getColumns()) {
      if (isNeedNotNullConstraint(missingObject, column)) {
        ConstraintsConfig columnConstraints = column.getConstraints();
        if (columnConstraints == null) {
          columnConstraints = new ConstraintsConfig();
          column.setConstraints(columnConstraints);
        }
        columnConstraints.setNullable(false);
      }
    }
  }

  /**
   * Matches the config to the missing column by case-insensitive name (for example "ID" against
   * "id"), then reports whether that column is in its table's primary key; views and tables
   * without a key give false.
   */
  private static boolean isNeedNotNullConstraint(DatabaseObject missingObject, AddColumnConfig addColumnConfig) {
    if (missingObject instanceof Column column) {
      if (!StringUtil.equalsIgnoreCase(addColumnConfig.getName(), column.getName())) return false;
      Relation relation = column.getRelation();
      PrimaryKey primaryKey = relation instanceof Table ? ((Table)relation).getPrimaryKey() : null;
      if (primaryKey != null && primaryKey.getColumns() != null) {
        return ContainerUtil.or(primaryKey.getColumns(), pkColumn -> StringUtil.equalsIgnoreCase(pkColumn.getName(), column.getName()));
      }
    }
    
    return false;
  }

  /**
   * A config without a table name yields no extra changes; each generated change is put in the
   * same change set as the AddColumnChange it belongs to.
   */
  protected Collection<? extends Change> generateAdditionalChanges(@NotNull IntellijDatabase intellijDatabase, 
                                                                   @NotNull Database rdbmsDatabase, 
                                                                   @NotNull DiffOutputControl control,
                                                                   @NotNull Column column, @NotNull AddColumnChange addColumnChange) {
    String tableName = addColumnChange.getTableName();
    if (StringUtil.isEmpty(tableName)) return Collections.emptyList();
    
    return StreamEx.of(addColumnChange.getColumns())
      .flatMap(addColumnConfig -> generateAdditionalColumnChange(intellijDatabase, rdbmsDatabase, control, column, addColumnConfig))
      .peek(change -> change.setChangeSet(addColumnChange.getChangeSet()))
      .toList();
  }

  /**
   * Yields zero to two changes, the discriminator update before the not-null constraint, so
   * existing rows get a value before NOT NULL would reject their nulls.
   */
  private Stream<Change> generateAdditionalColumnChange(IntellijDatabase intellijDatabase, Database rdbmsDatabase, 
                                                        DiffOutputControl control,
                                                        Column column, AddColumnConfig addColumnConfig) {
    Relation relation = column.getRelation();
    String tableName = relation.getName();
    Change updateDiscriminatorValue = createUpdateDiscriminatorValue(intellijDatabase, addColumnConfig, tableName);
    Change addNotNullConstraintChange = createAddNotNullConstraintChange(intellijDatabase, rdbmsDatabase, control, column, addColumnConfig);
    return StreamEx.of(updateDiscriminatorValue, addNotNullConstraintChange).nonNull();
  }
            
  private @Nullable AddNotNullConstraintChange createAddNotNullConstraintChange(IntellijDatabase intellijDatabase, 
                                                                                Database rdbmsDatabase, DiffOutputControl control,
                                                                                Column column,
                                                                                AddColumnConfig addColumnConfig) {
    ConstraintsConfig constraints = addColumnConfig.getConstraints();
    // Acts only when nullable is explicitly FALSE; null or TRUE returns null and leaves the config
    // unchanged.
    if (constraints == null || constraints.isNullable() != Boolean.FALSE) return null;
    
    Relation columnRelation = column.getRelation();
    String tableName = columnRelation.getName();
    AddNotNullConstraintChange change = new AddNotNullConstraintChange();
    change.setTableName(tableName);
    change.setColumnName(addColumnConfig.getName());
    change.setConstraintName(constraints.getNotNullConstraintName());
    // The base hook returns null; subclasses can supply a value to write into null rows before the
    // constraint is applied.
    change.setDefaultNullValue(getDefaultNullValue(intellijDatabase, column));

    if (control.getIncludeCatalog()) {
      change.setCatalogName(column.getRelation().getSchema().getCatalogName());
    }

    if (control.getIncludeSchema()) {
      change.setSchemaName(column.getRelation().getSchema().getName());
    }
    
    DbType rdbmsDatabaseType = LiquibaseUtils.getDatabaseType(rdbmsDatabase);
    // The type is also set when any enabled configured migration database is MSSQL or MySQL, not
    // just when the compared database is one of these.
    if (rdbmsDatabaseType == DbType.MSSQL || rdbmsDatabaseType == DbType.MYSQL || rdbmsDatabaseType == DbType.MARIA 
        || isSupportedAnyDbType(intellijDatabase, DbType.MSSQL, DbType.MYSQL)) {
      change.setColumnDataType(addColumnConfig.getType());
    }

    // Moves the rule out of the inline column definition, so the column is added as nullable and
    // constrained afterwards; this happens even when the primary-key check below returns null.
    constraints.setNullable((Boolean) null);
    constraints.setNotNullConstraintName(null);
    // If every other constraint field is null, the empty constraints object is dropped rather than
    // left on the column.
    if (isEmptyConstraint(constraints)) {
      addColumnConfig.setConstraints(null);
    }
    // For a primary-key column the inline nullable flag has already been cleared above; on H2
    // addNotNullConstraintIfNeed sets it again, while on other types here the key definition is
    // left to carry it.
    if (columnRelation instanceof Table && rdbmsDatabaseType != DbType.MSSQL && rdbmsDatabaseType != DbType.DB2) {
      PrimaryKey primaryKey = ((Table)columnRelation).getPrimaryKey();
      //primary key columns get no separate not null change, except on MSSQL and DB2
      if (primaryKey != null && primaryKey.getColumns().contains(column)) {
        return null;
      }
    }
    return change;
  }

  /**
   * True when at least one enabled database in the project's migration settings has a DBMS id
   * equal to the id of one of the given types.
   */
  private static boolean isSupportedAnyDbType(IntellijDatabase database, DbType... dbTypes) {
    Project project = database.getProject();
    DatabaseMigrationState migrationConfigState = DatabaseMigrationConfig.getInstance(project).getState();
    return ContainerUtil.or(migrationConfigState.getDatabaseInfos(), databaseInfo -> {
      return databaseInfo.isEnabled() &&
             ContainerUtil.or(dbTypes, (dbType) -> dbType.getId().equals(databaseInfo.getDbmsId()));
    });
  }
  
  protected @Nullable String getDefaultNullValue(IntellijDatabase database, Column column) {
    return null;
  }

  /**
   * Empty means every serializable field is null; if reading the fields throws, the result is
   * false, so the constraints object is kept.
   */
  private static boolean isEmptyConstraint(ConstraintsConfig constraints) {
    try {
      for (String serializableField : constraints.getSerializableFields()) {
        Object serializableFieldValue = constraints.getSerializableFieldValue(serializableField);
        if (serializableFieldValue != null) {
          return false;
        }
      }
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  private static @Nullable UpdateDataChange createUpdateDiscriminatorValue(IntellijDatabase database, AddColumnConfig addColumnConfig,
                                                           String tableName) {
    // Maps the table back to its ORM entity; an unknown table gives no update.
    Entity foundEntity = Optional.ofNullable(database.findOrmEntityByTableName(tableName))
      .map(OrmUtil.INSTANCE::getEntityByOrmEntity).orElse(null);
    if (foundEntity == null) return null;
    Project project = database.getProject();
    JpabGeneratorManager ddlGeneratorManager = JpabGeneratorManager.getInstance(project);
    String discriminatorColumnName = ddlGeneratorManager.getDiscriminatorColumnName(foundEntity);
    // Identifiers are compared with DbIdentifierHelper rather than plain equality.
    if (!DbIdentifierHelper.compareIdentifier(discriminatorColumnName, addColumnConfig.getName())) return null;
    // The update is made only when the added column is the entity's discriminator, the entity has
    // a persistent child, and the generator says the discriminator is to be created.
    if (!EntityDesignHelper.existPersistentChild(foundEntity, project)) return null;
    if (!ddlGeneratorManager.discriminatorToCreate(foundEntity, Collections.emptyList())) return null;

    UpdateDataChange updateDataChange = new UpdateDataChange();
    updateDataChange.setTableName(tableName);
    ColumnConfig updateColumnConfig = new ColumnConfig();
    updateColumnConfig.setName(discriminatorColumnName);
    // Picks the entity's discriminator, else its name, else its class name; with a blank
    // discriminator and the name "Cat", the value is "Cat".
    String dtypeValue = StringUtils.isNotBlank(foundEntity.getDiscriminator()) ? foundEntity.getDiscriminator()
                                                                               : foundEntity.getName();
    if (StringUtils.isBlank(dtypeValue)) {
      dtypeValue = foundEntity.getClassName();
    }
    updateColumnConfig.setValue(dtypeValue);

    updateDataChange.addColumn(updateColumnConfig);
    // Only rows whose discriminator is still null are filled, so values already set are kept.
    updateDataChange.setWhere(discriminatorColumnName + " is null");
    return updateDataChange;
  }

  //resolves a missing column type for table columns and fails if it stays undefined
  private static void checkColumnType(DatabaseObject object, IntellijDatabase intellijDatabase) {
    if (!(object instanceof Column column)) {
      return;
    }
    // Views and relations without a snapshot id are skipped, so their columns never raise the
    // error below.
    if (column.getRelation() instanceof View || column.getRelation().getSnapshotId() == null) {
      return;
    }
    if (column.getType() == null) {
      // Fills the type from the IntelliJ model; if that still leaves it null, the diff stops with
      // an exception naming the table and column.
      LiquibaseUtils.setColumnDatatype(column, intellijDatabase);
      if (column.getType() == null) {
        throw new IllegalStateException(
          "The column type is undefined. Table - " + column.getRelation().getName() + "; Column - " + column.getName());
      }
    }
  }

}
