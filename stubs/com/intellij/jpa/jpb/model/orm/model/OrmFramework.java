// Stand-in for the IDE host: an ORM framework.
package com.intellij.jpa.jpb.model.orm.model;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;

import java.util.Collection;

public interface OrmFramework {
  String getName();

  Collection<DbType> getSupportedDbTypes();

  MappingFeatures getMappingFeatures();

  /** What the framework's mapping can express. */
  class MappingFeatures {
    public final boolean indexesAndConstraints;

    public MappingFeatures(boolean indexesAndConstraints) { this.indexesAndConstraints = indexesAndConstraints; }
  }
}
