/*
 * Converts the project's entity model into Liquibase DDL objects (foreign keys, indexes,
 * sequences, unique constraints). It also maps database tables and columns back to entities and
 * attributes so the two can be compared. Most calls go to an OrmDiffModelProvider chosen from the
 * context's ORM framework; JPA-only lookups go to JpabGeneratorManager. Constraint and index names
 * come from LiquibaseElementsNamesHelper. Schema and table names pass through the module's
 * PhysicalNamingStrategy. All collaborators are final fields set once in the constructor, so an
 * instance is tied to one project, database type and generation context.
 */
package com.intellij.liquibase.orm;

import com.google.common.base.CaseFormat;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.intellij.jpa.jpb.model.backend.ed.EntityDesignHelper;
import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch;
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy;
import com.intellij.jpa.jpb.model.model.BaseEntity;
import com.intellij.jpa.jpb.model.model.CollectionTable;
import com.intellij.jpa.jpb.model.model.CollectionTableAttribute;
import com.intellij.jpa.jpb.model.model.Datatype;
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;
import com.intellij.jpa.jpb.model.model.EntityAttributePsi;
import com.intellij.jpa.jpb.model.model.EntityPsi;
import com.intellij.jpa.jpb.model.model.ForeignKeyModel;
import com.intellij.jpa.jpb.model.model.Index;
import com.intellij.jpa.jpb.model.model.JoinTableAttribute;
import com.intellij.jpa.jpb.model.model.MapDatatype;
import com.intellij.jpa.jpb.model.model.MapKeyColumn;
import com.intellij.jpa.jpb.model.model.audit.AuditEntity;
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework;
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntityAttribute;
import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute;
import com.intellij.jpa.jpb.model.reference.TableAttributesInfo;
import com.intellij.jpa.jpb.model.service.EnversService;
import com.intellij.jpa.jpb.model.service.JpabGeneratorManager;
import com.intellij.jpa.jpb.model.util.AttributeUtil;
import com.intellij.jpa.jpb.model.util.EntityUtil;
import com.intellij.jpa.jpb.model.util.OrmUtil;
import com.intellij.jpa.jpb.model.util.annotation.JoinColumn;
import com.intellij.jpa.jpb.model.util.annotation.JoinTable;
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig;
import com.intellij.liquibase.orm.config.DatabaseMigrationState;
import com.intellij.liquibase.orm.ddl.LiquibaseGenerator;
import com.intellij.liquibase.orm.ddl.model.JForeignKey;
import com.intellij.liquibase.orm.ddl.model.JIndex;
import com.intellij.liquibase.orm.ddl.model.JTable;
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import liquibase.structure.core.ForeignKeyConstraintType;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Sequence;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Join-table and collection-table constraints are built here from the JPA model. Entity-level
 * foreign keys, sequences and column types come from the framework-specific provider.
 */
public class LiquibaseGeneratorImpl implements LiquibaseGenerator {
  protected static final Logger log = Logger.getInstance(LiquibaseGeneratorImpl.class);
  public static final int HIBERNATE_LONG_LENGTH = 32600;
  public static final int DEFAULT_ZONE_OFFSET_LENGTH = 6;
  public static final int DEFAULT_INET_ADDRESS_LENGTH = 19;

  protected final Project project;
  protected final JpabGeneratorManager ddlGeneratorManager;
  private final DatabaseMigrationState dbMigrationState;
  protected final DbType dbType;
  protected final LiquibaseGenerationContext context;
  private final EntitySearch entitySearch;
  private final OrmDiffModelProvider ormDiffModelProvider;
  private final LiquibaseElementsNamesHelper liquibaseElementsNamesHelper;

  /**
   * The provider is resolved from context.getOrmFramework(), and every delegating method below
   * depends on it. A context whose framework has no provider leaves this field with whatever the
   * companion lookup returns.
   */
  public LiquibaseGeneratorImpl(Project project, DbType dbType, LiquibaseGenerationContext context) {
    this.project = project;
    this.ddlGeneratorManager = JpabGeneratorManager.getInstance(project);
    this.dbMigrationState = DatabaseMigrationConfig.getInstance(project).getState();
    this.context = context;
    this.dbType = dbType;
    this.entitySearch = EntitySearch.getInstance(project);
    this.ormDiffModelProvider = OrmDiffModelProvider.Companion.getForFramework(context.getOrmFramework());
    this.liquibaseElementsNamesHelper = new LiquibaseElementsNamesHelper(context);
  }

  @Override
  public JavaType getJavaType(@Nullable OrmEntity ormEntity, @NotNull OrmEntityAttribute ormAttribute) {
    return ormDiffModelProvider.getJavaType(this.context, ormEntity, ormAttribute);
  }

  @Override
  public String getDefaultValue(@NotNull OrmEntityAttribute attribute) {
    return ormDiffModelProvider.getDefaultValue(attribute);
  }

  @NotNull
  private PhysicalNamingStrategy getNamingStrategy() {
    return PhysicalNamingStrategy.getInstance(project, this.context.getModule());
  }

  /**
   * Treats the input as lowerCamel and produces UPPER_UNDERSCORE, for example "orderItem" becomes
   * "ORDER_ITEM". The result is used as a postfix in constraint names.
   */
  protected String toUnderscore(String str) {
    return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, str);
  }

  @Override
  public List<JForeignKey> generateCollectionTableConstraints(Entity entity, EntityAttribute attribute) {

    // A persistent TABLE_PER_CLASS parent that has persistent children gets no constraint. Its
    // collection rows could belong to any of several concrete tables, so one referenced table
    // cannot be named.
    if (attribute instanceof EntityAttributePsi &&
        ((EntityAttributePsi) attribute).getEntity().isPersistentEntity()
        && ((EntityAttributePsi) attribute).getEntity().getInheritanceType() == Entity.InheritanceType.TABLE_PER_CLASS
        && EntityDesignHelper.existPersistentChild(((EntityAttributePsi) attribute).getEntity(), project)) {
      return Collections.emptyList();
    }

    // An explicit no-constraint foreign key setting on the attribute suppresses all constraints,
    // including the map-key one below.
    if (Optional.ofNullable(attribute.getForeignKey()).map(ForeignKeyModel::getNoConstraintMode).orElse(false)) {
      return Collections.emptyList();
    }

    CollectionTable collectionTable = attribute.getCollectionTable(entity);
    if (collectionTable == null) return Collections.emptyList();
    List<EntityAttribute> entityIdAttrs = entity.getIdAttributes();
    // Without id attributes there are no primary-key columns to reference, so nothing is
    // generated.
    if (entityIdAttrs.isEmpty()) return Collections.emptyList();

    String collectionTableName = collectionTable.getName();

    // The constraint name is derived from the collection table name plus the owning class name,
    // and is disambiguated per attribute by the names helper.
    String postfixConstrainName = toUnderscore(entity.getClassName());
    String constraintName = liquibaseElementsNamesHelper.foreignKeyConstraintName(collectionTableName,
                                                                                 Collections.singletonList(postfixConstrainName), attribute);

    PhysicalNamingStrategy namingStrategy = getNamingStrategy();

    //audit entities only get a foreign key to the revision entity
    if (entity instanceof AuditEntity) {
      AuditEntity auditEntity = (AuditEntity) entity;
      return generateAuditTableConstraints(auditEntity, collectionTableName);
    }

    // The first JTable is the referenced entity table and the second is the collection table
    // holding the foreign-key columns. The collection table takes the owning entity's catalog and
    // converted schema. The attribute's on-delete action is carried over.
    JForeignKey foreignKey = new JForeignKey(constraintName, JTable.create(project, entity),
                                             new JTable(collectionTableName, entity.getCatalog(), namingStrategy.toSchemaName(entity.getSchema())),
                                             convertOnDeleteAction(attribute.getOnDeleteAction())
    );

    // The collection table's join column names become the referencing columns. They are matched by
    // position with the entity's id columns added next.
    foreignKey.getForeignKeyColumns().addAll(ContainerUtil.map(collectionTable.getJoinColumns(), JoinColumn::getName));

    // Composite ids add one or more columns per id attribute, in id-attribute order. That order
    // must line up with the join column order above.
    for (EntityAttribute entityIdAttr : entityIdAttrs) {
      foreignKey.getPrimaryKeyColumns().addAll(entity.getColumnNames(this.project, entityIdAttr));
    }

    List<JForeignKey> result = new ArrayList<>();
    result.add(foreignKey);

    //foreign key from the map key column when the map key is a non-embeddable entity

    final MapKeyColumn mapKeyColumn = attribute.getMapKeyColumn();
    final Datatype attributeType = attribute.getType();
    if (mapKeyColumn != null && attributeType instanceof MapDatatype) {
      final Datatype mapKeyType = ((MapDatatype) attributeType).getKeyType();
      // Only a map keyed by a non-embeddable entity gets a second key. Embeddable or basic keys
      // are stored inline and reference nothing.
      if (mapKeyType instanceof Entity && !((Entity) mapKeyType).isEmbeddable()) {
        Entity mapKeyEntity = (Entity) mapKeyType;
        // The postfix switches to the key entity's class name so the two constraints on the same
        // collection table get different names.
        postfixConstrainName = toUnderscore(mapKeyType.getClassName());
        constraintName = liquibaseElementsNamesHelper.foreignKeyConstraintName(collectionTableName,
                                                                               Collections.singletonList(postfixConstrainName), attribute);
        JForeignKey mapKeyForeignKey = new JForeignKey(
            constraintName,
            JTable.create(this.project, mapKeyEntity),
            new JTable(collectionTableName, mapKeyEntity.getCatalog(), namingStrategy.toSchemaName(mapKeyEntity.getSchema()))
        );
        // Only the single map key column is referencing. A key entity with a composite id would
        // list several primary-key columns against it.
        mapKeyForeignKey.getForeignKeyColumns().add(mapKeyColumn.getName());
        for (EntityAttribute entityIdAttr : mapKeyEntity.getIdAttributes()) {
          mapKeyForeignKey.getPrimaryKeyColumns().addAll(mapKeyEntity.getColumnNames(this.project, entityIdAttr));
        }
        result.add(mapKeyForeignKey);
      }
    }


    return result;

  }

  @Override
  public List<JIndex> generateCollectionTableIndexes(String collectionTableName, Entity entity, EntityAttribute attribute) {

    // A null collection table means the attribute is not an element collection for this entity, so
    // no indexes are produced.
    CollectionTable collectionTable = attribute.getCollectionTable(entity);
    if (collectionTable == null) return Collections.emptyList();
    return convertIndexes(collectionTableName, collectionTable.getIndexes());
  }

  @Override
  public List<JIndex> generateJoinTableIndexes(String joinTableName, Entity entity, EntityAttribute attribute) {
    JoinTable joinTable = attribute.getJoinTable(entity);
    // JoinTable uses a sentinel object rather than null for "no join table", so the check is by
    // identity against NULL_ANNOTATION.
    if (joinTable == JoinTable.NULL_ANNOTATION) return Collections.emptyList();
    return convertIndexes(joinTableName, joinTable.getIndexes());
  }

  /**
   * Shared by the collection-table and join-table paths. Unique indexes are skipped, so the
   * uniqueness flag passed to each JIndex is always false here.
   */
  private static List<JIndex> convertIndexes(String tableName, List<Index> indexes) {
    List<JIndex> result = new ArrayList<>();
    for (Index index : indexes) {
      if (index.isUnique()) {continue;}

      result.add(new JIndex(
          index.getNameNN(tableName),
          index.isUnique(),
          ContainerUtil.map(index.getAttributes(), attrName -> {
            // Escape quotes are stripped so the column names match plain identifiers in the diff
            // model.
            return DbIdentifierHelper.trimEscapeQuotes(attrName, false);
          })
      ));

    }
    return result;
  }

  @Override
  public List<JForeignKey> generateJoinTableConstraints(Entity entity, EntityAttribute attribute) {
    JoinTable joinTable = attribute.getJoinTable(entity);
    final Datatype attrType;
    // For a generic member the declared type is a type variable. It is resolved against the
    // concrete entity class so that an entity target can still be detected; this needs both
    // PSI-backed entity and attribute.
    if (attribute.isGenericType() && attribute instanceof EntityAttributePsi && entity instanceof EntityPsi) {
      attrType = AttributeUtil.getResolvedGenericAttrType(((EntityPsi) entity).getPsiClass(), ((EntityAttributePsi) attribute).getMember());
    }
    else {
      attrType = attribute.getType();
    }
    // Only associations whose target is an entity get join-table constraints. Element types fall
    // through to the empty list.
    if (attrType instanceof Entity) {

      Entity inverseEntity = (Entity) attrType;

      List<JForeignKey> constraints = new ArrayList<>();
      // Insertion order of this map decides the column order of both key column lists filled
      // below.
      Map<String, String> joinColumnNames = joinTable.getMapJoinColumns(); // key is columnName, value is referencedColumnName
      PhysicalNamingStrategy namingStrategy = getNamingStrategy();


      String processedJoinTableName = namingStrategy.toTableName(joinTable.getName());
      // Short physical names (under 10 characters) are used as they are. Longer ones are shortened
      // to an acronym so the full constraint name stays within identifier limits, for example a
      // 20-character "ORDER_PRODUCT_LINK" style name is trimmed and acronymized with the helper's
      // length 3.
      String tableAcronym = (processedJoinTableName == null || processedJoinTableName.length() < 10) ?
                            joinTable.getName() :
                            liquibaseElementsNamesHelper.getAcronym(prepareJoinTableNameForConstraint(processedJoinTableName), 3);


      // A self-referencing association would otherwise produce two constraints with the same
      // class-name postfix. Join column names are used as postfixes instead to keep the names
      // distinct.
      boolean itselfAssociation = Objects.equals(entity.getFqn(), inverseEntity.getFqn());

      List<String> postfixConstrainNames = itselfAssociation
                                           ? new ArrayList<>(joinColumnNames.keySet())
                                           : Collections.singletonList(toUnderscore(entity.getClassName()));
      String constraintName = liquibaseElementsNamesHelper.foreignKeyConstraintName(tableAcronym, postfixConstrainNames, attribute);
      //audit entities only get a foreign key to the revision entity
      if (entity instanceof AuditEntity) {
        AuditEntity auditEntity = (AuditEntity) entity;
        // Audit join tables use the physical (strategy-converted) table name. The non-audit keys
        // below use the join table name as declared.
        return generateAuditTableConstraints(auditEntity, processedJoinTableName);
      }

      // The owner-side key is emitted only when the owning entity maps to a single table and the
      // join table's foreign key is not in no-constraint mode.
      if (isOnlyOneTablePossible(entity) && (joinTable.getForeignKey() == null || !joinTable.getForeignKey().getNoConstraintMode())) {
        JForeignKey foreignKey = new JForeignKey(constraintName, JTable.create(project, entity),
                                                 new JTable(joinTable.getName(), entity.getCatalog(), namingStrategy.toSchemaName(entity.getSchema())),
                                                 convertOnDeleteAction(attribute.getOnDeleteAction())
        );
        // Keys of the join column map are the join-table columns and values are the referenced
        // owner columns, so both lists stay paired by position.
        foreignKey.getForeignKeyColumns().addAll(joinColumnNames.keySet());
        foreignKey.getPrimaryKeyColumns().addAll(joinColumnNames.values());

        constraints.add(foreignKey);
      }

      //no constraint to the referenced table when more than one table is possible for it
      List<EntityAttribute> inverseEntityIdAttrs = inverseEntity.getIdAttributes();
      // The inverse key needs the target's id attributes, a single possible table for the target,
      // and an inverse foreign key that is not in no-constraint mode. Each condition is checked
      // independently of whether the owner key was emitted.
      if (!inverseEntityIdAttrs.isEmpty() && isOnlyOneTablePossible(inverseEntity) && (joinTable.getInverseForeignKey() == null || !joinTable.getInverseForeignKey().getNoConstraintMode())) {
        Map<String, String> inverseJoinColumns = joinTable.getMapInverseJoinColumns();

        // The constraint name is recomputed with the target's postfix, or the inverse join columns
        // for a self association, so the second key's name differs from the first.
        postfixConstrainNames = itselfAssociation ? new ArrayList<>(inverseJoinColumns.keySet()) : Collections.singletonList(toUnderscore(inverseEntity.getClassName()));
        constraintName = liquibaseElementsNamesHelper.foreignKeyConstraintName(tableAcronym, postfixConstrainNames, attribute);
        JForeignKey inverseForeignKey = new JForeignKey(constraintName, JTable.create(project, inverseEntity),
                                                        new JTable(joinTable.getName(), entity.getCatalog(), namingStrategy.toSchemaName(entity.getSchema()))
        );
        inverseForeignKey.getForeignKeyColumns().addAll(inverseJoinColumns.keySet());
        inverseForeignKey.getPrimaryKeyColumns().addAll(inverseJoinColumns.values());

        constraints.add(inverseForeignKey);

      }

      return constraints;
    }
    return Collections.emptyList();
  }

  /**
   * Called only with the physical name, before acronym generation. A name ending in "link" in any
   * case has its last five characters removed, for example "ORDER_ITEM_LINK" becomes "ORDER_ITEM".
   */
  private static String prepareJoinTableNameForConstraint(String joinTableName) {
    String result = joinTableName;
    if (StringUtils.endsWithIgnoreCase(result, "link")) {
      result = result.substring(0, result.length() - 5);
    }

    return result;
  }

  /**
   * Builds exactly one key, from the table's revision column to the revision entity's id column.
   * It is used for audited entity, collection and join tables. The revision field name comes from
   * the current Envers properties, and the constraint name is built with no attribute.
   */
  public List<JForeignKey> generateAuditTableConstraints(AuditEntity entity, String tableName) {
    EnversService enversService = EnversService.Companion.getInstance(project);

    String revisionFieldName = enversService.getActualEnversProperties().getRevisionFieldName();
    JForeignKey foreignKey = new JForeignKey(
        liquibaseElementsNamesHelper.foreignKeyConstraintName(tableName, Collections.singletonList(revisionFieldName), null),
        JTable.create(project, enversService.getRevisionEntity()),
        new JTable(tableName, entity.getCatalog(), getNamingStrategy().toSchemaName(entity.getSchema()))
    );
    // The revision entity is looked up again for each use. Its single id attribute supplies the
    // referenced column.
    foreignKey.getPrimaryKeyColumns().add(enversService.getRevisionEntity().getIdAttribute().getColumn(enversService.getRevisionEntity()));
    foreignKey.getForeignKeyColumns().add(revisionFieldName);

    return Collections.singletonList(foreignKey);
  }

  /**
   * Anything other than TABLE_PER_CLASS maps to one table. Under TABLE_PER_CLASS a mapped
   * superclass qualifies only with exactly one persistent child (that child's table). Any other
   * entity qualifies only with no persistent children, since each child would have its own table.
   */
  private boolean isOnlyOneTablePossible(Entity entity) {
    if (EntityDesignHelper.getInheritanceType(entity) != Entity.InheritanceType.TABLE_PER_CLASS) return true;
    // The search includes indirect descendants, and only persistent ones are counted, so
    // non-entity subclasses do not change the result.
    long childrenCount =
        entitySearch.getChildProjectEntities(entity.getFqn(), true).stream().filter(EntityUtil::isPersistentEntity).count();
    if (entity.isMappedSuperclass()) {
      return childrenCount == 1;
    }

    return childrenCount < 1;
  }

  /**
   * @return foreign keys
   */
  @Override
  public List<JForeignKey> generateForeignKeysConstraints(@NotNull OrmEntity entity) {
    return ormDiffModelProvider.getForeignKeys(this.context, entity);
  }

  @Override
  public Collection<Sequence> generateSequences(Schema schema, Collection<? extends OrmEntity> entities) {
    return ormDiffModelProvider.getSequences(project, entities, context.getMainDbType(), schema);
  }

  @Override
  public List<JIndex> generateIndexes(OrmEntity ormEntity) {
    // Entities without a table, or that are not persistent, produce no indexes at all, including
    // foreign-key indexes.
    Entity entity = OrmUtil.INSTANCE.getEntityByOrmEntity(ormEntity);
    if (entity == null || Strings.isNullOrEmpty(entity.getTable())
        || !entity.isPersistentEntity()) return Collections.emptyList();

    List<JIndex> result = new ArrayList<>();

    // Explicit non-unique indexes come first, then unique ones, then generated foreign-key
    // indexes. Within each group the order follows HashMap iteration, not declaration order.
    for (Map.Entry<String, LinkedHashSet<String>> entry : getAnnotationIndexes(entity).entrySet()) {
      result.add(new JIndex(
          entry.getKey(),
          false,
          new ArrayList<String>(entry.getValue())
      ));
    }
    for (Map.Entry<String, LinkedHashSet<String>> entry : getUniqueIndexes(entity).entrySet()) {
      result.add(new JIndex(
          entry.getKey(),
          true,
          new ArrayList<String>(entry.getValue())
      ));
    }

    // Foreign-key indexes are an opt-in setting and are never generated for audit entities, whose
    // only relation is the revision key.
    if (dbMigrationState.isCreateIndexForFk() && !(entity instanceof AuditEntity)) {
      // Attributes from TABLE_PER_CLASS ancestors, SINGLE_TABLE subclasses and mapped superclasses
      // all land in this entity's table, so all of them are scanned. The returned list is modified
      // in place here.
      List<EntityAttribute> attributes = EntityDesignHelper.getAttributesUseFromTablePerClass(entity);
      List<Entity> hierarchyEntities = ddlGeneratorManager.getChildEntitiesHierarchyWithSingleTableStrategy(entity);

      for (Entity hierarchyEntity : hierarchyEntities) {
        attributes.addAll(hierarchyEntity.getAttributes());
      }

      attributes.addAll(EntityDesignHelper.getMappedSuperClassAttributes(entity));
      for (EntityAttribute attr : attributes) {
        // Embedded attributes are passed on even when they are not associations, because their
        // nested fields may contain many-to-one references.
        if (toCreateForeignKeyIndex(attr) || attr.isEmbedded()) {
          result.addAll(generateForeignKeyIndex(entity, attr, null));
        }
      }
    }

    return result;
  }

  private List<JIndex> generateForeignKeyIndex(Entity entity, EntityAttribute refAttr, @Nullable String columnName) {
    // Recurses into embedded attributes. The map key is the overridden column path, and it is
    // passed down as the explicit column name for each nested association.
    if (refAttr.isEmbedded()) {
      List<JIndex> embeddedIndexes = new ArrayList<>();
      Map<String, EntityDesignHelper.AttributeOverrideStore> embeddedAttrs =
          EntityDesignHelper.getInstance(this.project).fetchEmbeddedAttributes(refAttr);
      for (Map.Entry<String, EntityDesignHelper.AttributeOverrideStore> entry : embeddedAttrs.entrySet()) {
        EntityAttribute embeddedAttr = entry.getValue().getAttribute();
        if (toCreateForeignKeyIndex(embeddedAttr) || embeddedAttr.isEmbedded()) {
          List<JIndex> indexes = generateForeignKeyIndex(entity, embeddedAttr, entry.getKey());
          embeddedIndexes.addAll(indexes);
        }
      }
      return embeddedIndexes;

    }

    // Throws with the entity name when an index is requested for an entity that has no table.
    Preconditions.checkNotNull(entity.getTable(), "Table not found for " + entity.getFqn());

    List<String> actualColumnNames = getColumnNames(refAttr, columnName);
    // Example: table ORDERS with column customer_id produces a name built from IDX, ORDERS, ON and
    // CUSTOMER_ID by the names helper, then upper-cased with the root locale so it does not depend
    // on the user's locale.
    String indexName = this.indexName(entity.getClearValidTable(), actualColumnNames).toUpperCase(Locale.ROOT);

    return Collections.singletonList(
        new JIndex(indexName, refAttr.isUnique(), actualColumnNames)
    );
  }

  private String indexName(String tableName, List<String> columnNames) {
    return generateConstraintName("IDX", tableName, "ON", columnNames);
  }

  private static Map<String, LinkedHashSet<String>> getAnnotationIndexes(Entity entity) {
    Map<String, LinkedHashSet<String>> annotationIndexes = new HashMap<>();
    // Base entities and table-less entities contribute no annotation indexes.
    if (StringUtils.isBlank(entity.getTable()) || entity instanceof BaseEntity) { // no table - no index
      return annotationIndexes;
    }

    for (Index idx : entity.getIndexes()) {
      if (idx.isUnique()) continue;

      final LinkedHashSet<String> processedAttrs = idx
          .getAttributes()
          .stream()
          .map(a -> DbIdentifierHelper.trimEscapeQuotes(a, false))
          .collect(Collectors.toCollection(LinkedHashSet::new));

      // An index with no explicit name gets one derived from the entity. A later index with the
      // same name replaces the earlier entry in the map.
      String idxName = idx.getNameNN(entity);
      annotationIndexes.put(idxName, processedAttrs);
    }
    return annotationIndexes;
  }

  @Override
  public List<Index> getUniqueConstraints(String tableName, @Nullable OrmEntity ormEntity, List<OrmEntity> allEntities) {
    return ormDiffModelProvider.getUniqueConstraints(context, tableName, ormEntity, allEntities);
  }

  protected Map<String, LinkedHashSet<String>> getUniqueIndexes(Entity entity) {
    // Returns an immutable empty map for table-less entities, so callers must not add to the
    // result.
    if (StringUtils.isBlank(entity.getTable())) return Collections.emptyMap();
    Map<String, LinkedHashSet<String>> uniqueIndexes = new HashMap<>();

    boolean isBaseEntity = entity instanceof BaseEntity;
    if (!isBaseEntity) {
      for (Index uc : entity.getIndexes()) {
        if (!uc.isUnique()) continue;

        final LinkedHashSet<String> processedAttrs = uc
            .getAttributes()
            .stream()
            .map(a -> DbIdentifierHelper.trimEscapeQuotes(a, false))
            .collect(Collectors.toCollection(LinkedHashSet::new));

        uniqueIndexes.put(uc.getNameNN(entity), processedAttrs);
      }
    }
    return uniqueIndexes;
  }

  @Override
  @Nullable
  public TableAttributesInfo getTableAttributes(@Nullable String schemaName, @NotNull String tableName, List<OrmEntity> entities) {

    // The entity mapped to the table is tried first. When none matches, the table is treated as a
    // possible join or collection table of the given entities.
    OrmEntity entity = findEntityByTable(schemaName, tableName, entities);

    if (entity != null) {
      return new TableAttributesInfo(entity, this.ormDiffModelProvider.getColumnAttributes(context.getProject(), entity, dbType));
    }

    // Each OrmEntity is converted to its JPA Entity for the manager's lookup.
    return this.ddlGeneratorManager.getJoinOrCollectionTableAttributesInfo(tableName, ContainerUtil.map(entities,
                                                                                                       ormEntity -> OrmUtil.INSTANCE
                                                                                                           .getEntityByOrmEntity(ormEntity)), true);
  }

  @Override
  public List<OrmEntityAttribute> getIdAttributes(@NotNull OrmEntity entity) {
    return this.ormDiffModelProvider.getIdAttributes(context.getProject(), entity);
  }

  @Nullable
  private OrmEntity findEntityByTable(@Nullable String schemaName, @NotNull String tableName, List<OrmEntity> entities) {
    PhysicalNamingStrategy namingStrategy = getNamingStrategy();

    Collection<OrmEntity> theSameTableEntities =
        ContainerUtil.filter(entities,
                             tableEntity -> DbIdentifierHelper.compareIdentifier(tableName, ormDiffModelProvider.getTableName(tableEntity)));

    if (theSameTableEntities.isEmpty()) return null;
    OrmEntity firstEntity = theSameTableEntities.iterator().next();

    if (theSameTableEntities.size() == 1) {
      return firstEntity;
    }

    //Берем сущность с таким же именем схемы
    if (isAllTablesHaveDiffSchema(namingStrategy, theSameTableEntities)) {
      OrmEntity foundEntityBySchema = StreamEx.of(theSameTableEntities)
          .findFirst(entity -> {
                       String entitySchema = this.ormDiffModelProvider.getSchemaName(entity);
                       if (StringUtil.isEmpty(schemaName)) {
                         return StringUtil.isEmpty(entitySchema) || StringUtil.equalsIgnoreCase(entitySchema, dbType.getDefaultSchema());
                       }
                       return namingStrategy.compareSchema(entitySchema, schemaName);
                     }
          )
          .orElse(null);

      if (foundEntityBySchema != null) {
        return foundEntityBySchema;
      }

    }


    //нужно взять родительскую сущность (те сущность являющуюся родителем в иерархии других)
    return StreamEx.of(theSameTableEntities)
        .findFirst(candidateRoot -> {
          // A candidate is chosen as root when every other candidate's class inherits from it,
          // directly or indirectly. Candidates without a resolvable class make the check fail for
          // that pair.
          return theSameTableEntities.stream()
              .filter(childEntity -> {
                String childFqn = Optional.ofNullable(getPsiClassEvenForVirtualEntity(childEntity))
                    .map(it -> it.getQualifiedName())
                    .orElse(null);
                String rootFqn = Optional.ofNullable(getPsiClassEvenForVirtualEntity(candidateRoot))
                    .map(it -> it.getQualifiedName())
                    .orElse(null);
                return !Objects.equals(childFqn, rootFqn); //сравниваем разные сущности
              })
              .allMatch(childEntity -> {
                PsiClass childPsiClass = getPsiClassEvenForVirtualEntity(childEntity);
                PsiClass rootPsiClass = getPsiClassEvenForVirtualEntity(candidateRoot);
                return childPsiClass != null && rootPsiClass != null && childPsiClass.isInheritor(rootPsiClass, true);
              });
        })
        .orElse(firstEntity);

  }

  /**
   * Audit entities have no PSI pointer of their own, so the audited entity's class stands in for
   * them in the hierarchy check.
   */
  private static PsiClass getPsiClassEvenForVirtualEntity(OrmEntity entity) {
    if (entity.getClassPsiPointer() != null) {
      return entity.getClassPsiPointer().getElement();
    }
    if (OrmUtil.INSTANCE.getEntityByOrmEntity(entity) instanceof AuditEntity auditEntity) {
      return auditEntity.getAuditedEntity().getPsiClass();
    }
    return null;
  }

  /**
   * HashSet.add returns false for a repeated value, so the result is false once two entities
   * produce the same schema. Blank schema names are turned into null before conversion, so
   * entities without a schema are compared as equal.
   */
  private boolean isAllTablesHaveDiffSchema(PhysicalNamingStrategy namingStrategy, Collection<OrmEntity> entities) {

    Set<String> existSchemaNames = new HashSet<>();

    return ContainerUtil.and(entities,
                             entity -> existSchemaNames.add(namingStrategy.toSchemaName(StringUtil.nullize(this.ormDiffModelProvider.getSchemaName(entity), true)))
    );
  }

  @Override
  public OrmEntityAttribute getAttributeByColumnName(@Nullable OrmEntity ormEntity, Collection<OrmEntityAttribute> tableAttributes,
                                                     String columnName) {
    // For JPA, attributes are converted to the JPA model, searched by the manager with the owning
    // entity (which may be null), and wrapped back into an ORM attribute. Other frameworks search
    // through their provider.
    if (this.ormDiffModelProvider.getFramework() == JpaOrmFramework.INSTANCE) {
      Entity entity = ormEntity != null ? OrmUtil.INSTANCE.getEntityByOrmEntity(ormEntity) : null;
      Collection<EntityAttribute> attributes = ContainerUtil.map(tableAttributes, OrmUtil.INSTANCE::getEntityAttributeByOrmEntityAttributes);
      EntityAttribute attribute = ddlGeneratorManager.findAttributeByColumnName(entity, attributes, columnName);
      return attribute != null ? new CustomJpaOrmEntityAttribute(attribute) : null;
    }

    return this.ormDiffModelProvider.findAttributeByColumnName(this.context.getProject(), ormEntity, tableAttributes, columnName);
  }

  @Override
  @NotNull
  public String generateConstraintName(@Nullable String prefix, @NotNull String tableName, @Nullable String suffix,
                                       Collection<String> columnNames) {
    return this.liquibaseElementsNamesHelper.generateConstraintName(prefix, tableName, suffix, columnNames);
  }

  /**
   * Returns true only for non-transient, non-MapsId class-typed associations that are many-to-one
   * or owning one-to-one. A one-to-one mapped through a join table is excluded because its column
   * is not in this table.
   */
  protected boolean toCreateForeignKeyIndex(EntityAttribute attr) {
    EntityAttribute.Cardinality cardinality = attr.getCardinality();
    return !attr.isTransient() && !attr.isMapsId() && attr.isClass()

           && (cardinality == EntityAttribute.Cardinality.MANY_TO_ONE
               || (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE && attr.isOwner())
              )

           //one-to-one associations mapped through a join table get no index
           && (cardinality != EntityAttribute.Cardinality.ONE_TO_ONE || attr.getJoinTable() == JoinTable.NULL_ANNOTATION);
  }


  /**
   * An explicit column name comes from an embedded override path. It is replaced by the
   * attribute's DDL column only when the attribute itself matches that name. With no explicit
   * name, a composite-key reference yields all its join column names and anything else yields its
   * single DDL column.
   */
  public static List<String> getColumnNames(EntityAttribute attribute, @Nullable String columnName) {

    if (columnName != null) {

      // The explicit-name branch tolerates a null attribute. The branches below dereference it, so
      // a null attribute there throws.
      if (attribute != null && attribute.compareColumn(columnName)) {
        columnName = attribute.getDdlManipulationColumn();
      }
      return Collections.singletonList(columnName);
    }

    if (attribute.isCompKeyType()) {
      return new ArrayList<>(attribute.getJoinColumns().keySet());
    }
    else {
      return Collections.singletonList(attribute.getDdlManipulationColumn());
    }
  }

  @Override
  public Map<String, JoinTableAttribute> getJoinTables(Collection<? extends OrmEntity> entities) {
    return this.ormDiffModelProvider.getJoinTables(project, entities);
  }

  @Override
  public List<CollectionTableAttribute> getCollectionTables(Collection<? extends OrmEntity> entities) {
    return this.ormDiffModelProvider.getCollectionTables(project, entities);
  }

  @Override
  @Nullable
  public JoinTableAttribute findJoinTableAttribute(String tableName, List<OrmEntity> projectEntities) {
    // Join-table and collection-table lookups exist only for JPA. Other frameworks always get
    // null.
    if (this.context.getOrmFramework() == JpaOrmFramework.INSTANCE) {
      return this.ddlGeneratorManager.findJoinTableAttribute(tableName,
                                                             ContainerUtil.map(projectEntities, OrmUtil.INSTANCE::getOrmEntityFqn), true);
    }
    return null;
  }

  @Override
  @Nullable
  public CollectionTableAttribute findCollectionTableAttribute(String tableName, List<OrmEntity> projectEntities) {
    if (this.context.getOrmFramework() == JpaOrmFramework.INSTANCE) {
      return this.ddlGeneratorManager.findCollectionTableAttribute(tableName, ContainerUtil.map(projectEntities, OrmUtil.INSTANCE::getEntityByOrmEntity));
    }
    return null;
  }

  @Override
  public List<EntityAttribute> getCollectionTableAttributes(CollectionTableAttribute tableAttribute) {
    return JpabGeneratorManager.getCollectionTableAttributes(tableAttribute, project);
  }

  @Override
  public List<EntityAttribute> getJoinTableAttributes(@NotNull JoinTableAttribute joinTableAttribute) {
    return this.ddlGeneratorManager.getJoinTableAttributes(joinTableAttribute);
  }

  @Override
  @Nullable
  public String getColumnDefinition(@Nullable String schemaName, @NotNull String tableName, @NotNull String columnName,
                                    List<OrmEntity> entities) {
    // Chains table lookup, column lookup and Java type rendering. An unknown table or column
    // returns null instead of a definition.
    TableAttributesInfo tableAttributes = this.getTableAttributes(schemaName, tableName, entities);
    if (tableAttributes == null) {
      return null;
    }
    OrmEntity entity = tableAttributes.getOrmEntity();
    OrmEntityAttribute attribute = getAttributeByColumnName(entity, tableAttributes.getOrmAttributes(), columnName);
    if (attribute == null) {
      return null;
    }
    JavaType javaType = getJavaType(entity, attribute);
    return javaType.render(this.context);
  }

  @NotNull
  @Override
  public Project getProject() {
    return this.project;
  }

  /**
   * Maps the model's on-delete action to Liquibase's constraint type. A null action returns null,
   * and any action not listed, including NO_ACTION, maps to importedKeyNoAction.
   */
  public static ForeignKeyConstraintType convertOnDeleteAction(EntityAttribute.OnDeleteAction entityAttributeAction) {

    if (entityAttributeAction == null) {
      return null;
    }
    switch (entityAttributeAction) {
      case RESTRICT:
        return ForeignKeyConstraintType.importedKeyRestrict;
      case CASCADE:
        return ForeignKeyConstraintType.importedKeyCascade;
      case SET_NULL:
        return ForeignKeyConstraintType.importedKeySetNull;
      case SET_DEFAULT:
        return ForeignKeyConstraintType.importedKeySetDefault;
      default:
        return ForeignKeyConstraintType.importedKeyNoAction;
    }
  }

}
