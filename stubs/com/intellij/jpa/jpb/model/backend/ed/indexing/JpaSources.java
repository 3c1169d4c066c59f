// Stand-in for the IDE host: the project's Java classes parsed from source, and the JPA entities among them.
package com.intellij.jpa.jpb.model.backend.ed.indexing;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.type.ArrayType;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.ast.type.Type;
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy;
import com.intellij.jpa.jpb.model.model.Datatype;
import com.intellij.jpa.jpb.model.model.Datatypes.BasicDatatype;
import com.intellij.jpa.jpb.model.model.EntityPsi;
import com.intellij.jpa.jpb.model.model.MapDatatype;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.jps.model.java.JavaSourceRootType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public final class JpaSources {
  public record TypeInfo(String fqn, TypeDeclaration<?> decl, CompilationUnit unit, Module module) {}

  private static final Set<String> COLLECTIONS = Set.of("Collection", "List", "Set", "SortedSet", "NavigableSet", "Iterable", "ArrayList",
                                                        "LinkedList", "HashSet", "LinkedHashSet", "TreeSet");
  private static final Set<String> MAPS = Set.of("Map", "SortedMap", "NavigableMap", "HashMap", "LinkedHashMap", "TreeMap");

  private final Project project;
  private final Map<String, TypeInfo> types = new LinkedHashMap<>();
  private final Map<String, EntityPsi> entities = new LinkedHashMap<>();
  private final PhysicalNamingStrategy namingStrategy;

  JpaSources(Project project) {
    this.project = project;
    this.namingStrategy = PhysicalNamingStrategy.getInstance(project, null);
    JavaParser parser = new JavaParser(new ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.BLEEDING_EDGE));
    for (Module module : ProjectUtil.getModules(project)) {
      for (Path file : javaFiles(module)) {
        CompilationUnit unit;
        try {
          unit = parser.parse(file).getResult().orElse(null);
        }
        catch (IOException e) {
          continue;
        }
        if (unit == null) continue;
        for (TypeDeclaration<?> decl : unit.findAll(TypeDeclaration.class)) {
          decl.getFullyQualifiedName().ifPresent(fqn -> types.put(fqn, new TypeInfo(fqn, decl, unit, module)));
        }
      }
    }
    for (TypeInfo info : types.values()) {
      if (info.decl() instanceof ClassOrInterfaceDeclaration c
          && (Annotations.has(c, "Entity") || Annotations.has(c, "MappedSuperclass") || Annotations.has(c, "Embeddable"))) {
        entities.put(info.fqn(), new EntityPsi(this, info));
      }
    }
  }

  static List<Path> javaFiles(Module module) {
    List<Path> result = new ArrayList<>();
    for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots(Set.of(JavaSourceRootType.SOURCE))) {
      try (Stream<Path> files = Files.walk(Path.of(root.getPath()))) {
        files.filter(p -> p.toString().endsWith(".java") && Files.isRegularFile(p)).sorted().forEach(result::add);
      }
      catch (IOException ignored) {
      }
    }
    return result;
  }

  public Project getProject() { return project; }
  public PhysicalNamingStrategy getNamingStrategy() { return namingStrategy; }
  public TypeInfo type(String fqn) { return fqn == null ? null : types.get(fqn); }
  public EntityPsi entity(String fqn) { return fqn == null ? null : entities.get(fqn); }
  public Collection<EntityPsi> entities() { return entities.values(); }

  public List<EntityPsi> entities(Module module) {
    return entities.values().stream().filter(e -> e.getModule() == module).toList();
  }

  /** The qualified name of a type name as written in the given class. */
  public String resolve(TypeInfo context, String name) {
    String simple = name.contains("<") ? name.substring(0, name.indexOf('<')) : name;
    String first = simple.contains(".") ? simple.substring(0, simple.indexOf('.')) : simple;
    String rest = simple.substring(first.length());
    for (TypeDeclaration<?> d = context.decl(); d != null; d = d.findAncestor(TypeDeclaration.class).orElse(null)) {
      String fqn = d.getFullyQualifiedName().orElse("") + "." + simple;
      if (types.containsKey(fqn)) return fqn;
      if (d.getNameAsString().equals(first)) return d.getFullyQualifiedName().orElse(first) + rest;
    }
    for (ImportDeclaration imp : context.unit().getImports()) {
      if (!imp.isAsterisk() && !imp.isStatic() && imp.getName().getIdentifier().equals(first)) return imp.getNameAsString() + rest;
    }
    String pkg = context.unit().getPackageDeclaration().map(p -> p.getNameAsString() + ".").orElse("");
    if (types.containsKey(pkg + simple)) return pkg + simple;
    if (BasicDatatype.find("java.lang." + simple) != null || Set.of("Object", "Enum", "Number").contains(simple)) return "java.lang." + simple;
    for (ImportDeclaration imp : context.unit().getImports()) {
      String fqn = imp.getNameAsString() + "." + simple;
      if (imp.isAsterisk() && !imp.isStatic() && (types.containsKey(fqn) || BasicDatatype.find(fqn) != null)) return fqn;
    }
    return types.containsKey(simple) ? simple : simple.contains(".") ? simple : pkg + simple;
  }

  public boolean isEnum(String fqn) { return type(fqn) != null && type(fqn).decl() instanceof EnumDeclaration; }

  public static boolean isCollection(Type type) {
    return type instanceof ClassOrInterfaceType c && (COLLECTIONS.contains(c.getNameAsString()) || MAPS.contains(c.getNameAsString()));
  }

  /** The attribute type of a field type: the element type of a collection, a MapDatatype of a Map, an entity or a basic type. */
  public Datatype datatype(TypeInfo context, Type type) {
    if (type instanceof PrimitiveType p) return BasicDatatype.getInstance(p.asString());
    if (type instanceof ArrayType a) {
      Type component = a.getComponentType();
      String name = component instanceof PrimitiveType ? component.asString() : resolve(context, component.asString());
      return BasicDatatype.getInstance(name + "[]");
    }
    if (type instanceof ClassOrInterfaceType c) {
      List<Type> args = c.getTypeArguments().map(l -> (List<Type>) new ArrayList<>(l)).orElse(List.of());
      if (MAPS.contains(c.getNameAsString()) && args.size() == 2) {
        return new MapDatatype(datatype(context, args.get(0)), datatype(context, args.get(1)));
      }
      if (COLLECTIONS.contains(c.getNameAsString()) && args.size() == 1) return datatype(context, args.get(0));
      String fqn = resolve(context, c.getNameWithScope());
      EntityPsi entity = entity(fqn);
      return entity != null ? entity : BasicDatatype.getInstance(fqn);
    }
    return BasicDatatype.getInstance(type.asString());
  }
}
