/*
 * Answers the Liquibase diff engine's questions about the ORM model from the JPA entity model, and
 * takes the mapping part of its interface from JpaOrmMappingProvider. Each method first resolves
 * OrmEntity and OrmEntityAttribute to the JPA Entity and EntityAttribute through OrmUtil. When
 * that fails, it returns an empty result, false or an UnknownType rather than failing. Table,
 * schema and sequence names pass through the project's physical naming strategy. Constraint names
 * come from LiquibaseElementsNamesHelper. Join tables, collection tables and sequences are each
 * deduplicated by name, and the first entity that declares a name keeps it.
 */
package com.intellij.liquibase.orm.provider

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.model.dbtype.MysqlType
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.model.CollectionTableAttribute
import com.intellij.jpa.jpb.model.model.Datatypes.BasicDatatype
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.Index
import com.intellij.jpa.jpb.model.model.JoinTableAttribute
import com.intellij.jpa.jpb.model.model.audit.AuditEntity
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmMappingProvider
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.service.JpabGeneratorManager
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.jpa.jpb.model.util.annotation.JoinTable
import com.intellij.liquibase.orm.DatatypeJavaType
import com.intellij.liquibase.orm.JavaType
import com.intellij.liquibase.orm.LiquibaseElementsNamesHelper
import com.intellij.liquibase.orm.LiquibaseGenerationContext
import com.intellij.liquibase.orm.LiquibaseGeneratorImpl
import com.intellij.liquibase.orm.UnknownType
import com.intellij.liquibase.orm.ddl.model.JForeignKey
import com.intellij.liquibase.orm.ddl.model.JTable
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import java.math.BigInteger
import liquibase.structure.core.Schema
import liquibase.structure.core.Sequence

/**
 * Answers the diff engine from the JPA entity model: tables and columns by the project's physical
 * naming, column types from the attribute types, keys from the associations and ids.
 */
class JpaOrmDiffModelProvider : OrmDiffModelProvider, OrmMappingProvider by JpaOrmMappingProvider {

    /**
     * Resolved per project and module, so modules can name tables differently.
     */
    override fun getNamingStrategy(project: Project, module: Module?): PhysicalNamingStrategy =
        PhysicalNamingStrategy.getInstance(project, module)

    private fun entityOf(ormEntity: OrmEntity?): Entity? = ormEntity?.let { OrmUtil.getEntityByOrmEntity(it) }

    private fun attributeOf(ormAttribute: OrmEntityAttribute): EntityAttribute? =
        OrmUtil.getEntityAttributeByOrmEntityAttributes(ormAttribute)

    /**
     * A null name stays null, and callers skip that table.
     */
    private fun physicalTable(entity: Entity, name: String?): String? =
        name?.let { entity.namingStrategy().toTableName(it) }

    /**
     * All columns of the attribute: several for an embedded attribute or a composite reference.
     */
    override fun getColumnNames(project: Project, ormEntity: OrmEntity, ormEntityAttribute: OrmEntityAttribute): List<String> {
        val attribute = attributeOf(ormEntityAttribute) ?: return emptyList()
        // Without the entity, only the attribute's own DDL column is known, and it is dropped when
        // null.
        val entity = entityOf(ormEntity) ?: return listOfNotNull(attribute.ddlManipulationColumn)
        return entity.getColumnNames(project, attribute).filterNotNull()
    }

    /**
     * An attribute that cannot be resolved counts as neither unique nor not-null.
     */
    override fun isUnique(ormAttribute: OrmEntityAttribute): Boolean = attributeOf(ormAttribute)?.isUnique == true

    override fun isNotNull(ormAttribute: OrmEntityAttribute): Boolean = attributeOf(ormAttribute)?.isMandatory == true

    override fun getJavaType(context: LiquibaseGenerationContext, ormEntity: OrmEntity?, ormAttribute: OrmEntityAttribute): JavaType {
        // The ORM attribute's name is kept so the unknown type can still be reported.
        val attribute = attributeOf(ormAttribute) ?: return UnknownType(ormAttribute.name)
        return getJavaType(context, attribute)
    }

    /**
     * An association takes the type of the referenced id; an enum is stored as its name or ordinal;
     * a class the user mapped to an SQL type takes that type.
     */
    private fun getJavaType(context: LiquibaseGenerationContext, attribute: EntityAttribute): JavaType {
        val type = attribute.type
        return when {
            // An association recurses into the target's id and keeps going if that id is itself an
            // association. A target without an id gives UnknownType.
            type is Entity -> type.idAttributeOrNull?.let { getJavaType(context, it) } ?: UnknownType(attribute)
            // STRING enums become strings sized by the attribute length; any other enum type is
            // stored as an integer.
            attribute.isEnum -> if (attribute.enumType == EntityAttribute.EnumType.STRING) DatatypeJavaType(BasicDatatype.String, attribute.length)
                                else DatatypeJavaType(BasicDatatype.Integer)
            // The branch order matters: LOB and DATE/TIME temporal types must be caught before the
            // generic basic-type branch. A TIMESTAMP attribute falls through to its own basic
            // type.
            attribute.isLob && type == BasicDatatype.String -> DatatypeJavaType(BasicDatatype.LobString)
            attribute.temporalType == EntityAttribute.TemporalType.DATE -> DatatypeJavaType(BasicDatatype.SqlDate)
            attribute.temporalType == EntityAttribute.TemporalType.TIME -> DatatypeJavaType(BasicDatatype.SqlTime)
            // A non-basic type is accepted only when the context overrides it with an SQL type for
            // the main DBMS.
            type is BasicDatatype || context.getOverriddenSqlType(type, context.mainDbType, null) != null ->
                DatatypeJavaType(type, attribute.length, attribute.precision, attribute.scale)
            else -> UnknownType(attribute)
        }
    }

    /**
     * One key for each owning to-one association that has join columns and no join table; an audit
     * table's only key is the one to the revision table.
     */
    override fun getForeignKeys(context: LiquibaseGenerationContext, ormEntity: OrmEntity): List<JForeignKey> {
        val entity = entityOf(ormEntity) ?: return emptyList()
        val tableName = getTableName(ormEntity) ?: return emptyList()
        // Audit tables skip the association scan entirely; their constraints come from the main
        // DBMS generator.
        if (entity is AuditEntity) return context.getGenerator(context.mainDbType).generateAuditTableConstraints(entity, tableName)
        val project = context.project
        val namesHelper = LiquibaseElementsNamesHelper(context)
        val schema = entity.namingStrategy().toSchemaName(entity.schema)
        // Only owning, non-transient, class-typed to-one attributes with join columns and no join
        // table qualify. A null noConstraintMode passes the filter.
        return JpabGeneratorManager.getInstance(project).getTableAttributes(entity, context.mainDbType)
            .filter { it.isClass && it.isOwner && !it.isTransient && it.joinColumns.isNotEmpty() && it.getJoinTable(entity) == JoinTable.NULL_ANNOTATION }
            .filter { it.cardinality == EntityAttribute.Cardinality.MANY_TO_ONE || it.cardinality == EntityAttribute.Cardinality.ONE_TO_ONE }
            .filter { it.foreignKey?.noConstraintMode != true }
            .map { attribute ->
                val target = attribute.type as Entity
                // Keys are the local column names and values the referenced column names, kept in
                // matching order.
                val columns = attribute.joinColumns
                val foreignKey = JForeignKey(
                    namesHelper.foreignKeyConstraintName(tableName, columns.keys.toList(), attribute),
                    JTable.create(project, target),
                    JTable(entity.table ?: tableName, entity.catalog, schema),
                    LiquibaseGeneratorImpl.convertOnDeleteAction(attribute.onDeleteAction),
                )
                foreignKey.foreignKeyColumns.addAll(columns.keys)
                val targetIdColumns = target.idAttributeOrNull?.let { target.getColumnNames(project, it) }.orEmpty()
                // A blank referenced name falls back to the target id column at the same position,
                // then to "id". For example, target id columns [code] and two blank references
                // give "code" and "id".
                columns.values.forEachIndexed { i, referenced ->
                    foreignKey.primaryKeyColumns.add(referenced.takeUnless { it.isNullOrBlank() } ?: targetIdColumns.getOrElse(i) { "id" })
                }
                foreignKey
            }
    }

    /**
     * One constraint for each unique, non-id column of the entity's table.
     */
    override fun getUniqueConstraints(context: LiquibaseGenerationContext, tableName: String, ormEntity: OrmEntity?, allEntities: List<OrmEntity>): List<Index> {
        val entity = entityOf(ormEntity) ?: return emptyList()
        val namesHelper = LiquibaseElementsNamesHelper(context)
        // Each column of a unique attribute gets its own single-column constraint, so a unique
        // embedded attribute yields one constraint per column.
        return JpabGeneratorManager.getInstance(context.project).getTableAttributes(entity, context.mainDbType)
            .filter { it.isUnique && !it.isId }
            .flatMap { entity.getColumnNames(context.project, it) }
            .map { Index(namesHelper.generateUniqueConstraintName(tableName, linkedSetOf(it)), listOf(it), true) }
    }

    override fun getJoinTables(project: Project, entities: Collection<OrmEntity>): Map<String, JoinTableAttribute> {
        // The linked map keeps first-seen order. Names are compared case-sensitively here, unlike
        // collection tables.
        val result = linkedMapOf<String, JoinTableAttribute>()
        for (entity in entities.mapNotNull { entityOf(it) }) {
            for (attribute in entity.attributes) {
                val joinTable = attribute.getJoinTable(entity)
                // NULL_ANNOTATION is the sentinel for "no join table". Only owning sides declare
                // one, so each many-to-many table comes from one side.
                if (attribute.isTransient || !attribute.isOwner || joinTable == JoinTable.NULL_ANNOTATION) continue
                val name = physicalTable(entity, joinTable.name) ?: continue
                result.putIfAbsent(name, JoinTableAttribute(entity, attribute, name))
            }
        }
        return result
    }

    /**
     * Duplicates are found ignoring case, and the first occurrence is kept.
     */
    override fun getCollectionTables(project: Project, entities: Collection<OrmEntity>): List<CollectionTableAttribute> =
        entities.mapNotNull { entityOf(it) }.flatMap { entity ->
            entity.attributes.filter { !it.isTransient }.mapNotNull { attribute ->
                attribute.getCollectionTable(entity)?.let { table ->
                    physicalTable(entity, table.name)?.let { CollectionTableAttribute(entity, attribute, it) }
                }
            }
        }.distinctBy { it.tableName.lowercase() }

    /**
     * The sequences of ids generated by SEQUENCE or AUTO: the named generator's, or
     * "<table>_seq"; none where the DBMS has no sequences.
     */
    override fun getSequences(project: Project, entities: Collection<OrmEntity>, dbType: DbType, schema: Schema?): Collection<Sequence> {
        // MySQL gets no sequences.
        if (dbType is MysqlType) return emptyList()
        val result = linkedMapOf<String, Sequence>()
        for (ormEntity in entities) {
            val entity = entityOf(ormEntity) ?: continue
            val table = getTableName(ormEntity) ?: continue
            val id = entity.idAttributeOrNull ?: continue
            // IDENTITY and TABLE ids, and ids without a strategy, need no sequence.
            if (id.generatedStrategy != EntityAttribute.GeneratedStrategy.SEQUENCE && id.generatedStrategy != EntityAttribute.GeneratedStrategy.AUTO) continue
            // A blank or missing generator name falls back to the table name, e.g. table "orders"
            // gives "orders_seq".
            val name = id.sequenceOrTableGeneratorName?.takeIf { it.isNotBlank() } ?: "${table}_seq"
            val startValue = BigInteger.valueOf((id.sequenceInitialValue ?: 1).toLong())
            // Without explicit values a sequence starts at 1 and increments by 50.
            val incrementBy = id.sequenceAllocationSize?.let { BigInteger.valueOf(it.toLong()) } ?: ALLOCATION_SIZE
            // Deduplicated ignoring case, so the first entity's start value and increment win. The
            // catalog is left null and the schema comes from the argument.
            result.putIfAbsent(name.lowercase(), Sequence(null, schema?.name, name).setStartValue(startValue).setIncrementBy(incrementBy))
        }
        return result.values
    }

    companion object {
        /** JPA's default allocation size of a sequence generator. */
        private val ALLOCATION_SIZE = BigInteger.valueOf(50)
    }
}
