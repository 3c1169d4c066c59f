// Stand-in for the IDE host: an attribute (persistent field) of an entity of the model.
package com.intellij.jpa.jpb.model.model;

import com.intellij.jpa.jpb.model.backend.ed.indexing.JpaConverterModel;
import com.intellij.jpa.jpb.model.util.annotation.JoinTable;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import java.util.Map;

public class EntityAttribute implements Cloneable {
  public enum Cardinality { MANY_TO_ONE, ONE_TO_ONE, ONE_TO_MANY, MANY_TO_MANY }
  public enum OnDeleteAction { NO_ACTION, RESTRICT, CASCADE, SET_NULL, SET_DEFAULT }
  public enum GeneratedStrategy { AUTO, IDENTITY, SEQUENCE, TABLE, UUID }
  public enum MappingType { DATATYPE, ENUM, ASSOCIATION, EMBEDDED, ELEMENT_COLLECTION }
  public enum EnumType { ORDINAL, STRING }
  public enum TemporalType { DATE, TIME, TIMESTAMP }

  protected Entity entity;
  protected String name;
  protected Datatype type;
  protected MappingType mappingType = MappingType.DATATYPE;
  protected Cardinality cardinality;
  protected boolean owner;
  protected boolean transientAttr;
  protected boolean mapsId;
  protected boolean genericType;
  protected boolean id;
  protected boolean unique;
  protected boolean mandatory;
  protected boolean version;
  protected boolean lob;
  protected EnumType enumType;
  protected TemporalType temporalType;
  protected GeneratedStrategy generatedStrategy;
  protected String sequenceOrTableGeneratorName;
  protected Integer sequenceAllocationSize;
  protected Integer sequenceInitialValue;
  protected String columnName;
  protected Integer length;
  protected Integer precision;
  protected Integer scale;
  protected String mappedBy;
  protected OnDeleteAction onDeleteAction;
  protected ForeignKeyModel foreignKey;

  public Entity getEntity() { return entity; }
  public String getName() { return name; }
  public Datatype getType() { return type; }
  public MappingType getMappingType() { return mappingType; }
  public Cardinality getCardinality() { return cardinality; }
  /** Whether this side holds the foreign key or join table (no mappedBy). */
  public boolean isOwner() { return owner; }
  public boolean isTransient() { return transientAttr; }
  public boolean isMapsId() { return mapsId; }
  /** Whether the attribute refers to an entity class. */
  public boolean isClass() { return cardinality != null && type instanceof Entity; }
  public boolean isEmbedded() { return mappingType == MappingType.EMBEDDED; }
  public boolean isGenericType() { return genericType; }
  /** Whether the attribute refers to an entity with a key of several columns. */
  public boolean isCompKeyType() { return isClass() && getJoinColumns().size() > 1; }
  public boolean isUnique() { return unique; }
  public boolean isMandatory() { return mandatory || id; }
  public boolean isId() { return id; }
  public boolean isVersion() { return version; }
  public boolean isLob() { return lob; }
  public boolean isEnum() { return mappingType == MappingType.ENUM; }
  public EnumType getEnumType() { return enumType; }
  public TemporalType getTemporalType() { return temporalType; }
  public GeneratedStrategy getGeneratedStrategy() { return generatedStrategy; }
  /** The database sequence (or generator table) name of the id generator, if one is named. */
  public String getSequenceOrTableGeneratorName() { return sequenceOrTableGeneratorName; }
  /** allocationSize and initialValue of the id's @SequenceGenerator, when it names them. */
  public Integer getSequenceAllocationSize() { return sequenceAllocationSize; }
  public Integer getSequenceInitialValue() { return sequenceInitialValue; }
  public Integer getLength() { return length; }
  public Integer getPrecision() { return precision; }
  public Integer getScale() { return scale; }
  public String getMappedBy() { return mappedBy; }
  public OnDeleteAction getOnDeleteAction() { return onDeleteAction; }
  public ForeignKeyModel getForeignKey() { return foreignKey; }
  public JpaConverterModel getConverter() { return null; }
  public Module getModule() { return entity.getModule(); }
  public PsiElement getPsiElement() { return null; }

  /** NOT NULL: mandatory, or of a primitive type outside an embeddable. */
  public boolean isNotNullColumn(boolean embeddableOwner) {
    return isMandatory() || (!embeddableOwner && type instanceof Datatypes.BasicDatatype b && b.isPrimitive());
  }

  /** The logical column name: @Column's name, the first join column, or the attribute name. */
  public String getColumn() {
    if (columnName != null) return columnName;
    if (cardinality != null) return getJoinColumns().isEmpty() ? null : getJoinColumns().keySet().iterator().next();
    return name;
  }

  /** The physical column name in the table of the given entity. */
  public String getColumn(Entity owner) {
    AttributeOverride override = owner == null ? null : owner.getAttributeOverrideEx(name);
    if (override != null && override.getColumn() != null) return entity.namingStrategy().toColumnName(override.getColumn());
    if (cardinality != null && !getJoinColumns().isEmpty()) return getJoinColumns().keySet().iterator().next();
    String column = getColumn();
    return column == null ? null : entity.namingStrategy().toColumnName(column);
  }

  public String getDdlManipulationColumn() { return getColumn(entity); }

  public boolean compareColumn(String column) {
    return DbIdentifierHelper.compareIdentifier(column, getColumn()) || DbIdentifierHelper.compareIdentifier(column, getDdlManipulationColumn());
  }

  /** Physical foreign key column to referenced column. */
  public Map<String, String> getJoinColumns() { return Map.of(); }

  public JoinTable getJoinTable() { return JoinTable.NULL_ANNOTATION; }

  public JoinTable getJoinTable(Entity owner) { return JoinTable.NULL_ANNOTATION; }

  public CollectionTable getCollectionTable(Entity owner) { return null; }

  public MapKeyColumn getMapKeyColumn() { return null; }

  @Override
  public String toString() { return entity.getFqn() + "#" + name; }
}
