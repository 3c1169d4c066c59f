// Stand-in for the IDE host: choices remembered between dialogs (kept for the run).
package com.intellij.jpa.jpb.model.config;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class JpaBuddyIdeaProjectConfig {
  private String ddlActionDbTypeId;

  public JpaBuddyIdeaProjectConfig(Project project) {}

  public static JpaBuddyIdeaProjectConfig getInstance(Project project) { return project.getService(JpaBuddyIdeaProjectConfig.class); }

  public String getDdlActionDbTypeId() { return ddlActionDbTypeId; }
  public void setDdlActionDbTypeId(String v) { ddlActionDbTypeId = v; }
}
