// Stand-in for the IDE host: adds child elements to a node of the logical structure view; registered in plugin.xml.
package com.intellij.ide.structureView.logical;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public interface LogicalStructureElementsProvider<P, C> {
  ExtensionPointName<LogicalStructureElementsProvider<?, ?>> EP_NAME =
    ExtensionPointName.create("com.intellij.logicalStructureElementsProvider");

  List<C> getElements(P parent);

  default boolean isApplicable(P parent) {
    return true;
  }

  /** The registered providers whose parent type fits {@code parent} and that accept it. */
  @SuppressWarnings("unchecked")
  static <P> List<LogicalStructureElementsProvider<P, Object>> getProviders(P parent) {
    List<LogicalStructureElementsProvider<P, Object>> result = new ArrayList<>();
    for (LogicalStructureElementsProvider<?, ?> provider : EP_NAME.getExtensionList()) {
      Class<?> parentType = parentType(provider.getClass());
      if (parentType != null && parentType.isInstance(parent)) {
        LogicalStructureElementsProvider<P, Object> typed = (LogicalStructureElementsProvider<P, Object>) provider;
        if (typed.isApplicable(parent)) result.add(typed);
      }
    }
    return result;
  }

  private static Class<?> parentType(Class<?> type) {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      for (Type t : c.getGenericInterfaces()) {
        if (t instanceof ParameterizedType p && p.getRawType() == LogicalStructureElementsProvider.class) {
          Type arg = p.getActualTypeArguments()[0];
          if (arg instanceof Class<?> cl) return cl;
          if (arg instanceof ParameterizedType pa) return (Class<?>) pa.getRawType();
        }
      }
    }
    return null;
  }
}
