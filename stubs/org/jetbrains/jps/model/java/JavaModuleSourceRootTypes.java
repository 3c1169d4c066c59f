// Stand-in for the IDE host: sets of Java root kinds.
package org.jetbrains.jps.model.java;

import java.util.Set;

public final class JavaModuleSourceRootTypes {
  public static final Set<JavaSourceRootType> SOURCES = Set.of(JavaSourceRootType.SOURCE, JavaSourceRootType.TEST_SOURCE);
  public static final Set<JavaResourceRootType> RESOURCES = Set.of(JavaResourceRootType.RESOURCE, JavaResourceRootType.TEST_RESOURCE);
}
