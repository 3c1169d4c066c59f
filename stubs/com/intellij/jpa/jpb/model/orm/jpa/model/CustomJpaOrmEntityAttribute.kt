// Stand-in for the IDE host: an attribute of a JPA entity of the model seen as an ORM attribute.
package com.intellij.jpa.jpb.model.orm.jpa.model

import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework

class CustomJpaOrmEntityAttribute(val attribute: EntityAttribute) : OrmEntityAttribute {
  override fun getName(): String = attribute.name

  override fun getOrmFramework(): OrmFramework = JpaOrmFramework

  override fun equals(other: Any?): Boolean = other is CustomJpaOrmEntityAttribute && other.attribute == attribute

  override fun hashCode(): Int = attribute.hashCode()

  override fun toString(): String = attribute.name
}
