// Stand-in for the IDE host: kinds of library roots.
package com.intellij.openapi.roots;

public final class OrderRootType {
  public static final OrderRootType CLASSES = new OrderRootType();
  public static final OrderRootType SOURCES = new OrderRootType();

  private OrderRootType() {
  }
}
