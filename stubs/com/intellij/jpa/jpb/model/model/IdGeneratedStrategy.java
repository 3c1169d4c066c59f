// Stand-in for the IDE host: how an id value is generated.
package com.intellij.jpa.jpb.model.model;

public enum IdGeneratedStrategy { NONE, AUTO, IDENTITY, SEQUENCE, TABLE, UUID }
