/*
 * Declares the DBMS-specific questions the snapshot generators ask about the ORM entity model.
 * These cover Java types and default values of attributes, foreign keys, indexes, unique
 * constraints, sequences, and join and collection tables with their attributes. The implementation
 * is bound to one DBMS.
 */
package com.intellij.liquibase.orm.ddl;

import com.intellij.jpa.jpb.model.model.CollectionTableAttribute;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;
import com.intellij.jpa.jpb.model.model.Index;
import com.intellij.jpa.jpb.model.model.JoinTableAttribute;
import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute;
import com.intellij.jpa.jpb.model.reference.TableAttributesInfo;
import com.intellij.liquibase.orm.JavaType;
import com.intellij.liquibase.orm.ddl.model.JForeignKey;
import com.intellij.liquibase.orm.ddl.model.JIndex;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import liquibase.structure.core.Schema;
import liquibase.structure.core.Sequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers the questions of the snapshot generators about the entity model, for one DBMS.
 */
public interface LiquibaseGenerator {
  /**
   * The entity may be null; only the attribute is required.
   */
  JavaType getJavaType(@Nullable OrmEntity ormEntity, @NotNull OrmEntityAttribute ormAttribute);

  String getDefaultValue(@NotNull OrmEntityAttribute attribute);

  List<JForeignKey> generateCollectionTableConstraints(Entity entity, EntityAttribute attribute);

  List<JIndex> generateCollectionTableIndexes(String collectionTableName, Entity entity, EntityAttribute attribute);

  List<JIndex> generateJoinTableIndexes(String joinTableName, Entity entity, EntityAttribute attribute);

  List<JForeignKey> generateJoinTableConstraints(Entity entity, EntityAttribute attribute);

  /**
   * Foreign keys declared by the entity's own attributes; join and collection tables have their
   * own methods below.
   */
  List<JForeignKey> generateForeignKeysConstraints(@NotNull OrmEntity entity);

  Collection<Sequence> generateSequences(Schema schema, Collection<? extends OrmEntity> entities);

  List<JIndex> generateIndexes(OrmEntity ormEntity);

  /**
   * Takes all entities as well as the table's own entity, which may be null.
   */
  List<Index> getUniqueConstraints(String tableName, @Nullable OrmEntity ormEntity, List<OrmEntity> allEntities);

  /**
   * May give null, e.g. when no entity in the list maps the given schema and table.
   */
  @Nullable
  TableAttributesInfo getTableAttributes(@Nullable String schemaName, @NotNull String tableName, List<OrmEntity> entities);

  List<OrmEntityAttribute> getIdAttributes(@NotNull OrmEntity entity);

  OrmEntityAttribute getAttributeByColumnName(@Nullable OrmEntity ormEntity, Collection<OrmEntityAttribute> tableAttributes, String columnName);

  /**
   * Prefix and suffix may be null, yet a name is always returned.
   */
  @NotNull
  String generateConstraintName(@Nullable String prefix, @NotNull String tableName, @Nullable String suffix, Collection<String> columnNames);

  Map<String, JoinTableAttribute> getJoinTables(Collection<? extends OrmEntity> entities);

  List<CollectionTableAttribute> getCollectionTables(Collection<? extends OrmEntity> entities);

  /**
   * May give null when no join table of the given entities has this name.
   */
  @Nullable
  JoinTableAttribute findJoinTableAttribute(String tableName, List<OrmEntity> projectEntities);

  /**
   * May give null when no collection table of the given entities has this name.
   */
  @Nullable
  CollectionTableAttribute findCollectionTableAttribute(String tableName, List<OrmEntity> projectEntities);

  List<EntityAttribute> getCollectionTableAttributes(CollectionTableAttribute tableAttribute);

  List<EntityAttribute> getJoinTableAttributes(@NotNull JoinTableAttribute joinTableAttribute);

  /**
   * May give null; schema name is optional, table and column names are required.
   */
  @Nullable
  String getColumnDefinition(@Nullable String schemaName, @NotNull String tableName, @NotNull String columnName, List<OrmEntity> entities);

  @NotNull
  Project getProject();
}
