/*
 * Project service that keeps reverse-engineering settings through the platform's persistent state
 * mechanism. getState returns the live state object for saving. loadState swaps in the object read
 * from jpb-settings.xml or the deprecated .jpb location.
 */
package com.intellij.liquibase.orm.config

import com.intellij.jpa.jpb.model.core.pg.PgKeepClassMembers
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
@State(
    name = "ReverseEngineeringSettings",
    storages = [
      Storage(value = "jpb-settings.xml"),
      Storage(value = "../.jpb/jpb-settings.xml", deprecated = true),
    ],
)
class ReverseEngineeringConfig : PersistentStateComponent<ReverseEngineeringState>, PgKeepClassMembers {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): ReverseEngineeringConfig =
        project.getService(ReverseEngineeringConfig::class.java)
            ?: throw serviceNotFoundError(project, ReverseEngineeringConfig::class.java)
  }

  /**
   * Starts empty so getState returns a value before any load.
   */
  private var myState: ReverseEngineeringState = ReverseEngineeringState()

  override fun getState(): ReverseEngineeringState {
    return myState
  }

  override fun loadState(state: ReverseEngineeringState) {
    myState = state
  }
}
