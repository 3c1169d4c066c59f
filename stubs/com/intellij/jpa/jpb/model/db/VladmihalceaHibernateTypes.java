// Stand-in for the IDE host: attribute types of the hibernate-types library.
package com.intellij.jpa.jpb.model.db;

import com.intellij.jpa.jpb.model.model.Datatypes.BasicDatatype;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class VladmihalceaHibernateTypes {
  private static final String BASIC = "com.vladmihalcea.hibernate.type.basic.";
  private static final String JSON = "com.vladmihalcea.hibernate.type.json.";

  public final BasicDatatype year = BasicDatatype.getInstance("java.time.Year");
  public final BasicDatatype ZoneId = BasicDatatype.getInstance("java.time.ZoneId");
  public final BasicDatatype month = BasicDatatype.getInstance("java.time.Month");
  public final BasicDatatype jsonNode = BasicDatatype.getInstance("com.fasterxml.jackson.databind.JsonNode");
  public final BasicDatatype yearMonth = BasicDatatype.getInstance("java.time.YearMonth");
  public final BasicDatatype yearMonthIntegerType = BasicDatatype.getInstance(BASIC + "YearMonthIntegerType");
  public final BasicDatatype yearMonthTimestampType = BasicDatatype.getInstance(BASIC + "YearMonthTimestampType");
  public final BasicDatatype yearMonthEpochType = BasicDatatype.getInstance(BASIC + "YearMonthEpochType");
  public final BasicDatatype monthDay = BasicDatatype.getInstance("java.time.MonthDay");
  public final BasicDatatype monthDayIntegerType = BasicDatatype.getInstance(BASIC + "MonthDayIntegerType");
  public final BasicDatatype jsonBlobType = BasicDatatype.getInstance(JSON + "JsonBlobType");
  public final BasicDatatype JsonStringType = BasicDatatype.getInstance(JSON + "JsonStringType");

  public VladmihalceaHibernateTypes(Project project) {}

  public static VladmihalceaHibernateTypes getInstance(Project project) { return project.getService(VladmihalceaHibernateTypes.class); }
}
