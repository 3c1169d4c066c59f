// Stand-in for the IDE host: an attribute whose values were copied rather than read from a field.
package com.intellij.jpa.jpb.model.model;

public abstract class CachedEntityAttributeModel extends EntityAttribute {
}
