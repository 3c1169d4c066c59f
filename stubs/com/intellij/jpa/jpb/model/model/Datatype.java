// Stand-in for the IDE host: the type of an entity attribute.
package com.intellij.jpa.jpb.model.model;

public interface Datatype {
  String getFqn();

  String getClassName();
}
