// Stand-in for the IDE host: attribute types that Hibernate maps in its own way.
package com.intellij.jpa.jpb.model.db;

import com.intellij.jpa.jpb.model.model.Datatypes.BasicDatatype;

public final class HibernateTypes {
  public static final BasicDatatype textType = BasicDatatype.createUnsafe("org.hibernate.type.TextType");
  public static final BasicDatatype nTextType = BasicDatatype.createUnsafe("org.hibernate.type.NTextType");
  public static final BasicDatatype nationalizedType = BasicDatatype.createUnsafe("org.hibernate.annotations.Nationalized");
  public static final BasicDatatype mapStringToObject = BasicDatatype.createUnsafe("java.util.Map");
}
