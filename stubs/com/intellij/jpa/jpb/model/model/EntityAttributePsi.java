// Stand-in for the IDE host: an entity attribute read from a field of the project's sources.
package com.intellij.jpa.jpb.model.model;

import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.nodeTypes.NodeWithAnnotations;
import com.github.javaparser.ast.type.Type;
import com.intellij.jpa.jpb.model.backend.ed.indexing.Annotations;
import com.intellij.jpa.jpb.model.backend.ed.indexing.JpaSources;
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy;
import com.intellij.jpa.jpb.model.util.annotation.JoinColumn;
import com.intellij.jpa.jpb.model.util.annotation.JoinTable;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityAttributePsi extends EntityAttribute {
  private static final List<String> RELATIONS = List.of("ManyToOne", "OneToOne", "OneToMany", "ManyToMany");
  private final NodeWithAnnotations<?> field;
  private final String typeText;
  private Map<String, String> joinColumns;

  /** An attribute read from a field, or from a getter under property access (the annotations are on the getter). */
  public EntityAttributePsi(EntityPsi entity, NodeWithAnnotations<?> field, String attributeName, Type declaredType, boolean transientModifier) {
    this.entity = entity;
    this.field = field;
    JpaSources sources = entity.getSources();
    name = attributeName;
    typeText = declaredType.asString();
    type = sources.datatype(entity.getInfo(), declaredType);
    ClassOrInterfaceDeclaration declaring = (ClassOrInterfaceDeclaration) entity.getInfo().decl();
    genericType = declaring.getTypeParameters().stream().anyMatch(p -> p.getNameAsString().equals(typeText));
    transientAttr = transientModifier || Annotations.has(field, "Transient");
    id = Annotations.has(field, "Id") || Annotations.has(field, "EmbeddedId");
    version = Annotations.has(field, "Version");
    lob = Annotations.has(field, "Lob");
    mapsId = Annotations.has(field, "MapsId");
    for (int i = 0; i < RELATIONS.size(); i++) {
      AnnotationExpr relation = Annotations.find(field, RELATIONS.get(i));
      if (relation == null) continue;
      cardinality = Cardinality.values()[i];
      mappingType = MappingType.ASSOCIATION;
      mappedBy = Annotations.str(relation, "mappedBy");
      owner = mappedBy == null;
      mandatory = Boolean.FALSE.equals(Annotations.bool(relation, "optional"));
    }
    if (Annotations.has(field, "Embedded") || Annotations.has(field, "EmbeddedId")
        || (cardinality == null && type instanceof Entity e && e.isEmbeddable())) {
      mappingType = MappingType.EMBEDDED;
    }
    else if (Annotations.has(field, "ElementCollection")) {
      mappingType = MappingType.ELEMENT_COLLECTION;
    }
    else if (cardinality == null && sources.isEnum(type.getFqn())) {
      mappingType = MappingType.ENUM;
      enumType = "STRING".equals(Annotations.constant(Annotations.find(field, "Enumerated"), "value")) ? EnumType.STRING : EnumType.ORDINAL;
    }
    String temporal = Annotations.constant(Annotations.find(field, "Temporal"), "value");
    temporalType = temporal != null ? TemporalType.valueOf(temporal) : null;
    AnnotationExpr column = Annotations.find(field, "Column");
    columnName = Annotations.str(column, "name");
    length = Annotations.integer(column, "length");
    precision = Annotations.integer(column, "precision");
    scale = Annotations.integer(column, "scale");
    unique = Boolean.TRUE.equals(Annotations.bool(column, "unique"));
    List<AnnotationExpr> joins = Annotations.repeated(field, "JoinColumn", "JoinColumns");
    unique |= joins.stream().anyMatch(j -> Boolean.TRUE.equals(Annotations.bool(j, "unique")));
    mandatory |= Boolean.FALSE.equals(Annotations.bool(column, "nullable")) || Annotations.has(field, "NotNull")
                 || joins.stream().anyMatch(j -> Boolean.FALSE.equals(Annotations.bool(j, "nullable")));
    AnnotationExpr fk = joins.isEmpty() ? Annotations.annotation(Annotations.find(field, "CollectionTable"), "foreignKey")
                                        : Annotations.annotation(joins.get(0), "foreignKey");
    foreignKey = foreignKey(fk);
    String onDelete = Annotations.constant(Annotations.find(field, "OnDelete"), "action");
    onDeleteAction = onDelete == null ? null : OnDeleteAction.valueOf(onDelete);
    AnnotationExpr generated = Annotations.find(field, "GeneratedValue");
    if (generated != null) {
      String strategy = Annotations.constant(generated, "strategy");
      generatedStrategy = strategy != null ? GeneratedStrategy.valueOf(strategy) : GeneratedStrategy.AUTO;
      String generator = Annotations.str(generated, "generator");
      sequenceOrTableGeneratorName = generator;
      List<AnnotationExpr> generators = new ArrayList<>(Annotations.repeated(field, "SequenceGenerator", "SequenceGenerators"));
      generators.addAll(Annotations.repeated(declaring, "SequenceGenerator", "SequenceGenerators"));
      generators.addAll(Annotations.repeated(field, "TableGenerator", "TableGenerators"));
      generators.addAll(Annotations.repeated(declaring, "TableGenerator", "TableGenerators"));
      for (AnnotationExpr g : generators) {
        if (generator != null && generator.equals(Annotations.str(g, "name"))) {
          String target = Annotations.str(g, g.getNameAsString().endsWith("SequenceGenerator") ? "sequenceName" : "table");
          sequenceOrTableGeneratorName = target != null ? target : generator;
          sequenceAllocationSize = Annotations.integer(g, "allocationSize");
          sequenceInitialValue = Annotations.integer(g, "initialValue");
          break;
        }
      }
    }
  }

  private static ForeignKeyModel foreignKey(AnnotationExpr fk) {
    return fk == null ? null : new ForeignKeyModel(Annotations.str(fk, "name"), "NO_CONSTRAINT".equals(Annotations.constant(fk, "value")));
  }

  public static EntityAttributePsi getInstance(PsiField field) {
    PsiClass psiClass = field.getContainingClass();
    EntityPsi entity = EntityPsi.getInstance(psiClass);
    return (EntityAttributePsi) entity.getAttributes().stream().filter(a -> a.getName().equals(field.getName())).findFirst().orElseThrow();
  }

  @Override
  public EntityPsi getEntity() { return (EntityPsi) entity; }

  public PsiMember getMember() {
    PsiClass psiClass = getEntity().getPsiClass();
    return psiClass == null ? null : psiClass.findFieldByName(name, false);
  }

  @Override
  public PsiElement getPsiElement() { return getMember(); }

  private PhysicalNamingStrategy naming() { return entity.namingStrategy(); }

  /** The physical id columns of an entity, its own or inherited. */
  private static List<String> idColumns(Entity target) {
    List<String> result = new ArrayList<>();
    for (EntityAttribute idAttr : target.getIdAttributes()) result.addAll(target.getColumnNames(target.getProject(), idAttr));
    return result;
  }

  /** Physical join columns of the annotations, or prefix + "_" + each referenced id column when there are none. */
  private List<JoinColumn> joinColumns(List<AnnotationExpr> annotations, String defaultPrefix, Entity referenced) {
    List<String> refIds = referenced == null ? List.of() : idColumns(referenced);
    List<JoinColumn> result = new ArrayList<>();
    for (int i = 0; i < Math.max(annotations.size(), annotations.isEmpty() ? refIds.size() : 0); i++) {
      AnnotationExpr a = i < annotations.size() ? annotations.get(i) : null;
      String ref = Annotations.str(a, "referencedColumnName");
      String refColumn = ref != null ? naming().toColumnName(ref) : i < refIds.size() ? refIds.get(i) : null;
      String columnName = Annotations.str(a, "name");
      result.add(new JoinColumn(naming().toColumnName(columnName != null ? columnName : defaultPrefix + "_" + refColumn), refColumn));
    }
    return result;
  }

  /** For an owning to-one association (or a one-to-many with @JoinColumn, whose key is in the target table): FK column to referenced column. */
  @Override
  public synchronized Map<String, String> getJoinColumns() {
    if (joinColumns == null) {
      joinColumns = new LinkedHashMap<>();
      List<AnnotationExpr> joins = Annotations.repeated(field, "JoinColumn", "JoinColumns");
      boolean toOne = (cardinality == Cardinality.MANY_TO_ONE || cardinality == Cardinality.ONE_TO_ONE) && owner;
      boolean oneToManyFk = cardinality == Cardinality.ONE_TO_MANY && owner && !joins.isEmpty();
      if ((toOne || oneToManyFk) && !Annotations.has(field, "JoinTable") && type instanceof Entity target) {
        Entity referenced = oneToManyFk ? entity : target;
        for (JoinColumn c : joinColumns(joins, oneToManyFk ? entity.getName() : name, referenced)) joinColumns.put(c.getName(), c.getReferencedColumnName());
      }
    }
    return joinColumns;
  }

  @Override
  public JoinTable getJoinTable() { return Annotations.has(field, "JoinTable") ? getJoinTable(entity) : JoinTable.NULL_ANNOTATION; }

  /** The explicit @JoinTable, or the default one of an owning many-to-many or of a one-to-many without @JoinColumn. */
  @Override
  public JoinTable getJoinTable(Entity owner) {
    AnnotationExpr ann = Annotations.find(field, "JoinTable");
    boolean defaulted = this.owner && (cardinality == Cardinality.MANY_TO_MANY
                                       || (cardinality == Cardinality.ONE_TO_MANY && !Annotations.has(field, "JoinColumn") && !Annotations.has(field, "JoinColumns")));
    if ((ann == null && !defaulted) || !(type instanceof Entity target)) return JoinTable.NULL_ANNOTATION;
    String tableName = Annotations.str(ann, "name");
    return new JoinTable(tableName != null ? tableName : owner.getTable() + "_" + target.getTable(),
                         joinColumns(Annotations.annotations(ann, "joinColumns"), owner.getName(), owner),
                         joinColumns(Annotations.annotations(ann, "inverseJoinColumns"), name, target),
                         getEntity().indexes(ann, "indexes", false),
                         foreignKey(Annotations.annotation(ann, "foreignKey")), foreignKey(Annotations.annotation(ann, "inverseForeignKey")));
  }

  @Override
  public CollectionTable getCollectionTable(Entity owner) {
    if (mappingType != MappingType.ELEMENT_COLLECTION) return null;
    AnnotationExpr ann = Annotations.find(field, "CollectionTable");
    String tableName = Annotations.str(ann, "name");
    return new CollectionTable(tableName != null ? tableName : owner.getName() + "_" + name,
                               joinColumns(Annotations.annotations(ann, "joinColumns"), owner.getName(), owner),
                               getEntity().indexes(ann, "indexes", false));
  }

  @Override
  public MapKeyColumn getMapKeyColumn() {
    if (!(type instanceof MapDatatype)) return null;
    String key = Annotations.str(Annotations.find(field, "MapKeyColumn"), "name");
    return new MapKeyColumn(naming().toColumnName(key != null ? key : name + "_KEY"));
  }

  /** A copy of this attribute with the given type (a type variable bound by a subclass). */
  EntityAttributePsi withType(Datatype boundType) {
    try {
      EntityAttributePsi copy = (EntityAttributePsi) clone();
      copy.type = boundType;
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public boolean hasAnnotation(String simpleName) { return Annotations.has(field, simpleName); }

  /** The @AttributeOverride annotations of an embedded attribute, by the name of the overridden attribute. */
  public Map<String, AttributeOverride> getAttributeOverrides() {
    Map<String, AttributeOverride> result = new LinkedHashMap<>();
    for (AnnotationExpr o : Annotations.repeated(field, "AttributeOverride", "AttributeOverrides")) {
      AnnotationExpr column = Annotations.annotation(o, "column");
      result.put(Annotations.str(o, "name"),
                 new AttributeOverride(Annotations.str(o, "name"), Annotations.str(column, "name"), !Boolean.FALSE.equals(Annotations.bool(column, "nullable"))));
    }
    return result;
  }

  /** The type as written in the source. */
  public String getTypeText() { return typeText; }
}
