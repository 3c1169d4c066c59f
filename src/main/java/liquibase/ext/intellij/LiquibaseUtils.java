/*
 * Fills in Liquibase schema objects from the IDE's ORM entity model and picks out the
 * IntelliJ-backed database to work with. setColumnDatatype does most of the work. It finds the ORM
 * entity and attribute for a column by schema, table and column name. It then sets the column type
 * through toLiquibaseDataType, which also registers that type in the database's generation
 * context, and then the default value. Last come nullability and auto-increment: a
 * framework-specific provider decides them for non-JPA attributes, and the JPA entity model
 * decides them for JPA attributes.
 */
package liquibase.ext.intellij;

import com.intellij.jpa.jpb.model.backend.ed.EntityDesignHelper;
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.jpa.jpb.model.model.AttributeOverride;
import com.intellij.jpa.jpb.model.model.CachedEntityAttributeModel;
import com.intellij.jpa.jpb.model.model.Datatype;
import com.intellij.jpa.jpb.model.model.Datatypes;
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;
import com.intellij.jpa.jpb.model.model.IdGeneratedStrategy;
import com.intellij.jpa.jpb.model.model.audit.AuditEntityAttribute;
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework;
import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute;
import com.intellij.jpa.jpb.model.reference.TableAttributesInfo;
import com.intellij.jpa.jpb.model.reference.TemplateHelper;
import com.intellij.jpa.jpb.model.util.OrmUtil;
import com.intellij.liquibase.orm.ColumnDefinitionType;
import com.intellij.liquibase.orm.DatatypeJavaType;
import com.intellij.liquibase.orm.JavaType;
import com.intellij.liquibase.orm.LiquibaseGenerationContext;
import com.intellij.liquibase.orm.ddl.LiquibaseGenerator;
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.ext.intellij.snapshot.HSqlUtil;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.statement.DatabaseFunction;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.DataType;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.PrimaryKey;
import liquibase.structure.core.Relation;
import liquibase.structure.core.Schema;
import liquibase.structure.core.UniqueConstraint;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LiquibaseUtils {

  public static final String SEQUENCE_ATTR = "sequence";
  public static final String SEQUENCE_OWNED_ATTR = "owned";

  /**
   * Skips arguments that are not IntellijDatabase and returns the first one whose connection is a
   * JdbcConnection. Returns null when none match, including when no arguments are given.
   */
  public static @Nullable IntellijDatabase getIntellijDatabase(final @NotNull Database... databases) {
    return StreamEx.of(databases)
      .select(IntellijDatabase.class)
      .findFirst(intellijDatabase -> intellijDatabase.getConnection() instanceof JdbcConnection)
      .orElse(null);
  }

  /**
   * Returns null rather than throwing when the snapshot was taken from a database that is not
   * IntellijDatabase.
   */
  public static @Nullable IntellijDatabase getIntellijDatabase(final @NotNull DatabaseSnapshot snapshot) {
    Database database = snapshot.getDatabase();
    return database instanceof IntellijDatabase ? (IntellijDatabase)database : null;
  }

  /**
   * Lists the tables an object belongs to. A foreign key yields two, the foreign-key table and
   * then the primary-key table. Columns, indexes, primary keys and unique constraints yield their
   * single relation, which is not null-checked. Any other object type yields an empty list.
   */
  public static List<Relation> getTables(DatabaseObject databaseObject) {
    if (databaseObject instanceof ForeignKey) {
      return Arrays.asList(((ForeignKey)databaseObject).getForeignKeyTable(), ((ForeignKey)databaseObject).getPrimaryKeyTable());
    }
    if (databaseObject instanceof Column) {
      return Arrays.asList(((Column)databaseObject).getRelation());
    }
    if (databaseObject instanceof Relation) {
      return Collections.singletonList((Relation)databaseObject);
    }
    if (databaseObject instanceof Index) {
      return Arrays.asList(((Index)databaseObject).getRelation());
    }
    if (databaseObject instanceof PrimaryKey) {
      return Arrays.asList(((PrimaryKey)databaseObject).getTable());
    }
    if (databaseObject instanceof UniqueConstraint) {
      return Arrays.asList(((UniqueConstraint)databaseObject).getRelation());
    }
    return Collections.emptyList();
  }

  /**
   * The null check comes first because a Java switch on a null String throws NullPointerException.
   * Any name beginning with "DB2" maps to DB2 before the exact-name switch, and names that match
   * nothing return null.
   */
  public static DbType getDatabaseType(Database database) {
    String name = database.getDatabaseProductName();
    if (name == null) return null;
    else if (name.startsWith("DB2")) return DbType.DB2;
    switch (name) {
      case "HSQL Database Engine":
      case "HyperSQL": return DbType.HSQL;
      case "H2": return DbType.H2;
      case "MySQL": return DbType.MYSQL;
      case "MariaDB": return DbType.MARIA;
      case "PostgreSQL": return DbType.POSTGRES;
      case "SQL Server": return DbType.MSSQL;
      case "Oracle": return DbType.ORACLE;
      default: return null;
    }
  }

  /**
   * Leaves the column untouched when no table info or ORM attribute matches it. Otherwise the
   * column gets a type, default value, nullability and possibly auto-increment. Later steps can
   * overwrite nullability set by earlier ones, so the order of the blocks matters.
   */
  public static void setColumnDatatype(Column column, IntellijDatabase database) {
    LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();
    Relation table = column.getRelation();
    String tableName = table.getName();
    Schema schema = table.getSchema();
    // A missing or default schema is passed as null, so the lookup does not qualify the table with
    // a schema name.
    String schemaName = schema != null && !schema.isDefault() ? schema.getName() : null;
    final TableAttributesInfo tableInfo = liquibaseGenerator.getTableAttributes(schemaName, tableName, database.getAllOrmEntities());
    if (tableInfo == null) return;
    OrmEntity ormEntity = tableInfo.getOrmEntity();
    String columnName = column.getName();
    OrmEntityAttribute attribute =
      liquibaseGenerator.getAttributeByColumnName(ormEntity, tableInfo.getOrmAttributes(), columnName);
    if (attribute == null) return;

    LiquibaseGenerationContext context = database.getGenerationContext();
    DataTypeInfo dataTypeInfo = toLiquibaseDataType(liquibaseGenerator, ormEntity, attribute, context);
    DataType dataType = dataTypeInfo.dataType;
    column.setType(dataType);
    // The generation context id is stored on the column under the attribute name
    // "generationContext", next to the type that was just registered in that context.
    column.setCertainDataType(false);
    column.setAttribute("generationContext", context.getId());

    // A column definition's own default value takes precedence; only other Java types fall back to
    // the generator's default for the attribute.
    String defaultValue;
    if (dataTypeInfo.javaType instanceof ColumnDefinitionType) {
      defaultValue = ((ColumnDefinitionType)dataTypeInfo.javaType).getDefaultValue();
    }
    else {
      defaultValue = liquibaseGenerator.getDefaultValue(attribute);
    }
    if (StringUtil.isNotEmpty(defaultValue)) {
      // This type is used only when the default is parsed as a plain literal below.
      DataType type = dataTypeInfo.javaType.toLiquibaseDataType(context);
      String valueWithoutCasts = HSqlUtil.removeTypeCasts(defaultValue);
      // values with type casts or ending in a call are kept as database functions
      if (!defaultValue.equals(valueWithoutCasts) || defaultValue.endsWith(")")) {
        column.setDefaultValue(new DatabaseFunction(defaultValue));
      }
      else {
        column.setDefaultValue(HSqlUtil.parseValue(database, defaultValue, type));
      }
    }

    // For non-JPA frameworks the provider decides everything. Auto-increment needs an IDENTITY
    // strategy and a basic datatype that supports it, and the provider receives the database's
    // auto-increment support as an argument. Nullability is then always set from the provider.
    if (attribute.getOrmFramework() != JpaOrmFramework.INSTANCE) {
      OrmDiffModelProvider provider = OrmDiffModelProvider.Companion.getForFramework(attribute.getOrmFramework());
      IdGeneratedStrategy idGeneratedStrategy = provider.getIdGenerationStrategy(attribute, database.supportsAutoIncrement());
      if (idGeneratedStrategy == IdGeneratedStrategy.IDENTITY && dataTypeInfo.javaType instanceof DatatypeJavaType &&
          ((DatatypeJavaType)dataTypeInfo.javaType).getDatatype() instanceof Datatypes.BasicDatatype &&
          ((Datatypes.BasicDatatype)((DatatypeJavaType)dataTypeInfo.javaType).getDatatype()).isSupportAutoIncrement()) {
        column.setAutoIncrementInformation(new Column.AutoIncrementInformation());
      }
      column.setNullable(!provider.isNotNull(attribute));
    }
    else {
      Entity entity = ormEntity == null ? null : OrmUtil.INSTANCE.getEntityByOrmEntity(ormEntity);
      EntityAttribute entityAttribute = OrmUtil.INSTANCE.getEntityAttributeByOrmEntityAttributes(attribute);
      // A not-null column definition wins; otherwise the entity model decides. If there is no
      // entity attribute either, nullability stays as it was.
      if (dataTypeInfo.javaType instanceof ColumnDefinitionType && ((ColumnDefinitionType)dataTypeInfo.javaType).isNotNull()) {
        column.setNullable(false);
      }
      else if (entityAttribute != null) {
        column.setNullable(!isNotNullColumn(entity, entityAttribute));
      }

      // Primary-key detection depends on the id type. An entity-typed id may map to several
      // columns, which are compared case-insensitively. A simple id has one column, compared with
      // DbIdentifierHelper.
      EntityAttribute id = entity == null ? null : entity.getIdAttributeOrNull();
      if (id != null) {
        Datatype idDatatype = id.getType();
        boolean isPk = false;
        if (idDatatype instanceof Entity) {
          List<String> idColumns = entity.getColumnNames(database.getProject(), id);
          isPk = ContainerUtil.exists(idColumns, name -> StringUtil.equalsIgnoreCase(columnName, name));
        }
        else {
          String idColumn = id.getColumn(entity);
          isPk = DbIdentifierHelper.compareIdentifier(idColumn, columnName);
        }
        if (isPk) {
          // Auto-increment is considered only for a simple id. In a JOINED inheritance entity that
          // has a persistent parent, the id column is never marked auto-increment.
          if (!(idDatatype instanceof Entity)) {
            if (EntityDesignHelper.getInheritanceType(entity) != Entity.InheritanceType.JOINED ||
                EntityDesignHelper.getPersistentParent(entity) == null) {
              EntityAttribute.GeneratedStrategy generatedStrategy = id.getGeneratedStrategy();
              // Unlike the non-JPA branch, the database's auto-increment support is checked
              // directly here, along with the IDENTITY strategy and the basic datatype's own
              // support.
              if (generatedStrategy == EntityAttribute.GeneratedStrategy.IDENTITY && idDatatype instanceof Datatypes.BasicDatatype &&
                  ((Datatypes.BasicDatatype)idDatatype).isSupportAutoIncrement() && database.supportsAutoIncrement()) {
                column.setAutoIncrementInformation(new Column.AutoIncrementInformation());
              }
            }
          }
          // Any primary-key column is forced non-null, overriding whatever the nullability checks
          // above decided.
          column.setNullable(false);
        }
      }
    }
  }

  /**
   * The checks run in a fixed order. An attribute override on the entity decides outright. For
   * datatype-mapped PSI members, the template helper can only answer true; otherwise the checks
   * continue. Cached and audit attributes use isMandatory. Everything else asks the attribute
   * itself, passing whether the owning entity is embeddable.
   */
  private static boolean isNotNullColumn(@Nullable Entity entity, EntityAttribute attribute) {
    if (entity != null) {
      AttributeOverride attributeOverride = entity.getAttributeOverrideEx(attribute.getName());
      if (attributeOverride != null) return !attributeOverride.isNullable();
    }
    if (attribute.getMappingType() == EntityAttribute.MappingType.DATATYPE) {
      PsiElement element = attribute.getPsiElement();
      if (element instanceof PsiMember) {
        TemplateHelper templateHelper = TemplateHelper.Companion.getInstance((PsiMember)element);
        if (templateHelper != null && !templateHelper.isNullable((PsiMember)element)) {
          return true;
        }
      }
    }
    if (attribute instanceof CachedEntityAttributeModel || attribute instanceof AuditEntityAttribute) {
      return attribute.isMandatory();
    }
    return attribute.isNotNullColumn(entity != null && entity.isEmbeddable());
  }

  /**
   * Resolves the attribute's JavaType and registers it in the generation context before use. The
   * Liquibase DataType is named by the type's id, and both are returned so callers can still reach
   * the JavaType's default value and not-null flag.
   */
  @NotNull
  private static DataTypeInfo toLiquibaseDataType(LiquibaseGenerator liquibaseGenerator,
                                                  @Nullable OrmEntity model,
                                                  OrmEntityAttribute ormEntityAttribute,
                                                  LiquibaseGenerationContext context) {
    JavaType type = liquibaseGenerator.getJavaType(model, ormEntityAttribute);
    context.registerType(type);
    DataType dataType = new DataType(type.getId());
    return new DataTypeInfo(dataType, type);
  }

  /**
   * Pairs the Liquibase DataType with the JavaType it came from, because setColumnDatatype needs
   * both.
   */
  private static class DataTypeInfo {
    private final DataType dataType;
    private final JavaType javaType;

    public DataTypeInfo(DataType dataType, JavaType javaType) {
      this.dataType = dataType;
      this.javaType = javaType;
    }
  }
}
