/*
 * Process-wide map from context id to context, letting code find a running generation context by
 * UUID between register and unregister calls.
 */
package com.intellij.liquibase.orm

import java.util.UUID

internal object LiquibaseGenerationContextRegistry {

  private val contexts = mutableMapOf<UUID, LiquibaseGenerationContext>()

  /**
   * Throws if the id is not registered.
   */
  fun get(uuid: UUID) = contexts.getValue(uuid)

  fun registerContext(context: LiquibaseGenerationContext) {
    contexts[context.id] = context
  }

  fun unregisterContext(context: LiquibaseGenerationContext) {
    contexts.remove(context.id)
  }
}
