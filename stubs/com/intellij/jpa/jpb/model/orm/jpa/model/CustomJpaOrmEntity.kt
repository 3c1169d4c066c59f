// Stand-in for the IDE host: a JPA entity of the model seen as an ORM entity.
package com.intellij.jpa.jpb.model.orm.jpa.model

import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class CustomJpaOrmEntity(private val model: Entity) : JpaOrmEntity {
  private val pointer: SmartPsiElementPointer<PsiClass>? by lazy {
    (model as? EntityPsi)?.psiClass?.let { SmartPointerManager.createPointer(it) }
  }

  override fun getEntity(): Entity = model

  override fun getName(): String = model.name

  override fun getClassPsiPointer(): SmartPsiElementPointer<PsiClass>? = pointer

  override fun getParent(): OrmEntity? = model.parent?.let { CustomJpaOrmEntity(it) }

  override fun getOrmFramework(): OrmFramework = JpaOrmFramework

  override fun equals(other: Any?): Boolean = other is CustomJpaOrmEntity && other.model.fqn == model.fqn

  override fun hashCode(): Int = model.fqn.hashCode()

  override fun toString(): String = model.name
}
