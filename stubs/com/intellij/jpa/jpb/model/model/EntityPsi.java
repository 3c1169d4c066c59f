// Stand-in for the IDE host: an entity of the model read from a class of the project's sources.
package com.intellij.jpa.jpb.model.model;

import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;
import com.intellij.jpa.jpb.model.backend.ed.indexing.Annotations;
import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch;
import com.intellij.jpa.jpb.model.backend.ed.indexing.JpaSources;
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityPsi extends Entity {
  private final JpaSources sources;
  private final JpaSources.TypeInfo info;
  private final String explicitTable;
  private final Map<EntityAttribute, EntityAttribute> boundAttributes = new HashMap<>();

  public EntityPsi(JpaSources sources, JpaSources.TypeInfo info) {
    this.sources = sources;
    this.info = info;
    ClassOrInterfaceDeclaration c = (ClassOrInterfaceDeclaration) info.decl();
    project = sources.getProject();
    module = info.module();
    fqn = info.fqn();
    persistent = Annotations.has(c, "Entity");
    mappedSuperclass = Annotations.has(c, "MappedSuperclass");
    embeddable = Annotations.has(c, "Embeddable");
    String entityName = Annotations.str(Annotations.find(c, "Entity"), "name");
    name = entityName != null ? entityName : c.getNameAsString();
    AnnotationExpr tableAnn = Annotations.find(c, "Table");
    explicitTable = Annotations.str(tableAnn, "name");
    schema = Annotations.str(tableAnn, "schema");
    catalog = Annotations.str(tableAnn, "catalog");
    String discriminatorValue = Annotations.str(Annotations.find(c, "DiscriminatorValue"), "value");
    discriminator = persistent ? (discriminatorValue != null ? discriminatorValue : name) : null;
    String strategy = Annotations.constant(Annotations.find(c, "Inheritance"), "strategy");
    declaredInheritance = strategy != null ? InheritanceType.valueOf(strategy)
                                           : Annotations.has(c, "Inheritance") ? InheritanceType.SINGLE_TABLE : null;
    List<Index> idx = new ArrayList<>(indexes(tableAnn, "indexes", false));
    idx.addAll(indexes(tableAnn, "uniqueConstraints", true));
    indexes = idx;
    Map<String, AttributeOverride> overrides = new HashMap<>();
    for (AnnotationExpr o : Annotations.repeated(c, "AttributeOverride", "AttributeOverrides")) {
      AnnotationExpr column = Annotations.annotation(o, "column");
      overrides.put(Annotations.str(o, "name"),
                    new AttributeOverride(Annotations.str(o, "name"), Annotations.str(column, "name"), !Boolean.FALSE.equals(Annotations.bool(column, "nullable"))));
    }
    attributeOverrides = overrides;
  }

  /** @Index (columnList) or @UniqueConstraint (columnNames) annotations of an array attribute, with physical column names. */
  public List<Index> indexes(AnnotationExpr owner, String attribute, boolean uniqueConstraints) {
    List<Index> result = new ArrayList<>();
    for (AnnotationExpr a : Annotations.annotations(owner, attribute)) {
      List<String> columns = uniqueConstraints ? Annotations.strings(a, "columnNames")
                                               : Arrays.stream(String.valueOf(Annotations.str(a, "columnList")).split(","))
                                                   .map(s -> s.trim().split("\\s+")[0]).filter(s -> !s.isEmpty()).toList();
      result.add(new Index(Annotations.str(a, "name"), columns.stream().map(s -> namingStrategy().toColumnName(s)).toList(),
                           uniqueConstraints || Boolean.TRUE.equals(Annotations.bool(a, "unique"))));
    }
    return result;
  }

  public static EntityPsi getInstance(PsiClass psiClass) {
    return EntitySearch.getInstance(psiClass.getProject()).sources().entity(psiClass.getQualifiedName());
  }

  public boolean hasAnnotation(String simpleName) { return Annotations.has((ClassOrInterfaceDeclaration) info.decl(), simpleName); }

  public String annotationValue(String simpleName, String attribute) {
    return Annotations.str(Annotations.find((ClassOrInterfaceDeclaration) info.decl(), simpleName), attribute);
  }

  public JpaSources getSources() { return sources; }
  public JpaSources.TypeInfo getInfo() { return info; }

  public PsiClass getPsiClass() {
    return JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project));
  }

  @Override
  public PhysicalNamingStrategy namingStrategy() { return sources.getNamingStrategy(); }

  /** The table: @Table's name, the root's table for a SINGLE_TABLE child, else the entity name. */
  @Override
  public String getTable() {
    if (!persistent) return null;
    if (explicitTable != null) return explicitTable;
    Entity parent = getParent();
    while (parent != null && !parent.isPersistentEntity()) parent = parent.getParent();
    return parent != null && getInheritanceType() == InheritanceType.SINGLE_TABLE ? parent.getTable() : name;
  }

  /** Schema and catalog: a SINGLE_TABLE child without @Table shares its root's. */
  @Override
  public String getSchema() { return sharedTableRoot() != null ? sharedTableRoot().getSchema() : schema; }

  @Override
  public String getCatalog() { return sharedTableRoot() != null ? sharedTableRoot().getCatalog() : catalog; }

  private Entity sharedTableRoot() {
    if (!persistent || explicitTable != null || getInheritanceType() != InheritanceType.SINGLE_TABLE) return null;
    Entity parent = getParent();
    while (parent != null && !parent.isPersistentEntity()) parent = parent.getParent();
    return parent;
  }

  /** The attribute as this class sees it: an inherited attribute of a type variable gets the type this class binds. */
  @Override
  public synchronized EntityAttribute inherited(EntityAttribute attribute) {
    if (!(attribute instanceof EntityAttributePsi psi) || !psi.isGenericType() || psi.getEntity() == this) return attribute;
    return boundAttributes.computeIfAbsent(attribute, a -> {
      Datatype type = resolveTypeVariable(psi.getEntity(), psi.getTypeText());
      return type == null ? a : psi.withType(type);
    });
  }

  /** The type this class binds (through its superclasses) to a type variable of the given superclass, if it binds one. */
  public Datatype resolveTypeVariable(EntityPsi declaring, String variable) {
    EntityPsi child = this;
    Map<String, Datatype> bindings = Map.of();
    while (child != declaring) {
      if (!(child.getParent() instanceof EntityPsi parent)) return null;
      ClassOrInterfaceType extended = ((ClassOrInterfaceDeclaration) child.info.decl()).getExtendedTypes().get(0);
      List<Type> args = extended.getTypeArguments().map(l -> (List<Type>) new ArrayList<>(l)).orElse(List.of());
      List<String> params = ((ClassOrInterfaceDeclaration) parent.info.decl()).getTypeParameters().stream().map(t -> t.getNameAsString()).toList();
      Map<String, Datatype> parentBindings = new HashMap<>();
      for (int i = 0; i < Math.min(args.size(), params.size()); i++) {
        Datatype bound = bindings.get(args.get(i).asString());
        parentBindings.put(params.get(i), bound != null ? bound : sources.datatype(child.info, args.get(i)));
      }
      child = parent;
      bindings = parentBindings;
    }
    return bindings.get(variable);
  }

  @Override
  public Entity getParent() {
    ClassOrInterfaceDeclaration c = (ClassOrInterfaceDeclaration) info.decl();
    return c.getExtendedTypes().isEmpty() ? null : sources.entity(sources.resolve(info, c.getExtendedTypes().get(0).getNameWithScope()));
  }

  /** Property access: @Access(PROPERTY), or an @Id on a getter (and none on a field) in the hierarchy. */
  private boolean isPropertyAccess() {
    String access = Annotations.constant(Annotations.find((ClassOrInterfaceDeclaration) info.decl(), "Access"), "value");
    if (access != null) return access.equals("PROPERTY");
    for (Entity e = this; e instanceof EntityPsi psi; e = e.getParent()) {
      ClassOrInterfaceDeclaration c = (ClassOrInterfaceDeclaration) psi.info.decl();
      if (c.getFields().stream().anyMatch(f -> Annotations.has(f, "Id") || Annotations.has(f, "EmbeddedId"))) return false;
      if (c.getMethods().stream().anyMatch(m -> Annotations.has(m, "Id") || Annotations.has(m, "EmbeddedId"))) return true;
    }
    return false;
  }

  @Override
  public synchronized List<EntityAttribute> getAttributes() {
    if (attributes == null) {
      List<EntityAttribute> result = new ArrayList<>();
      ClassOrInterfaceDeclaration c = (ClassOrInterfaceDeclaration) info.decl();
      if (isPropertyAccess()) {
        for (MethodDeclaration getter : c.getMethods()) {
          String method = getter.getNameAsString();
          // Any non-void getter with an "is" prefix becomes a property here, while the JavaBeans
          // rules that JPA property access follows allow "is" only on boolean getters.
          int prefix = method.startsWith("get") ? 3 : method.startsWith("is") ? 2 : 0;
          if (getter.isStatic() || !getter.getParameters().isEmpty() || prefix == 0 || method.length() == prefix || getter.getType().isVoidType()) continue;
          // The first letter is always lowercased, so getURL gives uRL, whereas JavaBeans
          // decapitalization keeps URL when the first two letters are upper case.
          String property = Character.toLowerCase(method.charAt(prefix)) + method.substring(prefix + 1);
          result.add(new EntityAttributePsi(this, getter, property, getter.getType(), false));
        }
      }
      else {
        for (FieldDeclaration field : c.getFields()) {
          if (field.isStatic()) continue;
          for (VariableDeclarator variable : field.getVariables()) {
            result.add(new EntityAttributePsi(this, field, variable.getNameAsString(), variable.getType(), field.isTransient()));
          }
        }
      }
      attributes = result;
    }
    return attributes;
  }
}
