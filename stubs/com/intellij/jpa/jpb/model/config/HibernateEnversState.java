// Stand-in for the IDE host: the Envers settings page's state.
package com.intellij.jpa.jpb.model.config;

import com.intellij.jpa.jpb.model.model.audit.EnversProperties;

public class HibernateEnversState extends EnversProperties {
  private boolean useSpringProperties = true;

  public boolean getUseSpringProperties() { return useSpringProperties; }
  public void setUseSpringProperties(boolean v) { useSpringProperties = v; }
}
