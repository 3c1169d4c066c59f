// Stand-in for the IDE host: a units provider whose units the user can edit.
package com.intellij.jpa.jpb.model.orm.ep

import com.intellij.jpa.jpb.model.orm.model.OrmModifiableUnit

interface OrmModifiableUnitsProvider : OrmUnitsProvider {
  fun isUnitsModifiable(): Boolean

  fun modifyUnit(unit: OrmModifiableUnit, onDone: () -> Unit)
}
