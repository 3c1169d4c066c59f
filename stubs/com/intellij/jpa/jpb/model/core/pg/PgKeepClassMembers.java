// Stand-in for the IDE host: marks classes whose members must keep their names.
package com.intellij.jpa.jpb.model.core.pg;

public interface PgKeepClassMembers {
}
