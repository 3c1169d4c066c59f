// Stand-in for the IDE host: the JPA framework.
package com.intellij.jpa.jpb.model.orm.jpa

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.orm.model.OrmFramework

object JpaOrmFramework : OrmFramework {
  private val features = OrmFramework.MappingFeatures(true)

  override fun getName(): String = "JPA"

  override fun getSupportedDbTypes(): Collection<DbType> = DbType.allTypes(false)

  override fun getMappingFeatures(): OrmFramework.MappingFeatures = features
}
