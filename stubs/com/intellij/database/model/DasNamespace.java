// Stand-in for the IDE host: a named namespace of a database model.
package com.intellij.database.model;

public interface DasNamespace {
  String getName();
}
