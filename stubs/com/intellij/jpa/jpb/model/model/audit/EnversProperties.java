// Stand-in for the IDE host: Hibernate Envers settings (Envers' defaults).
package com.intellij.jpa.jpb.model.model.audit;

public class EnversProperties {
  private String auditTablePrefix = "";
  private String auditTableSuffix = "_AUD";
  private String revisionFieldName = "REV";
  private String revisionTypeFieldName = "REVTYPE";
  /**
   * Envers also has a default catalog setting for audit tables, which this stub lacks.
   */
  private String defaultSchema;
  private String modifiedFlagSuffix = "_MOD";
  private boolean auditVersion = true;
  private boolean trackEntitiesChanged;
  private boolean globalWithModifiedFlag;

  public String getAuditTablePrefix() { return auditTablePrefix; }
  public void setAuditTablePrefix(String v) { auditTablePrefix = v; }
  public String getAuditTableSuffix() { return auditTableSuffix; }
  public void setAuditTableSuffix(String v) { auditTableSuffix = v; }
  public String getRevisionFieldName() { return revisionFieldName; }
  public void setRevisionFieldName(String v) { revisionFieldName = v; }
  public String getRevisionTypeFieldName() { return revisionTypeFieldName; }
  public void setRevisionTypeFieldName(String v) { revisionTypeFieldName = v; }
  public String getDefaultSchema() { return defaultSchema; }
  public void setDefaultSchema(String v) { defaultSchema = v; }
  public String getModifiedFlagSuffix() { return modifiedFlagSuffix; }
  public void setModifiedFlagSuffix(String v) { modifiedFlagSuffix = v; }
  public boolean isAuditVersion() { return auditVersion; }
  public void setAuditVersion(boolean v) { auditVersion = v; }
  public boolean getTrackEntitiesChanged() { return trackEntitiesChanged; }
  public void setTrackEntitiesChanged(boolean v) { trackEntitiesChanged = v; }
  public boolean getGlobalWithModifiedFlag() { return globalWithModifiedFlag; }
  public void setGlobalWithModifiedFlag(boolean v) { globalWithModifiedFlag = v; }
}
