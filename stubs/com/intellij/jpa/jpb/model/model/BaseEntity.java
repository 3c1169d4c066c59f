// Stand-in for the IDE host: an entity that comes from no class of the project (such as the default revision entity).
package com.intellij.jpa.jpb.model.model;

public abstract class BaseEntity extends Entity {
}
