// Stand-in for the IDE host: Envers settings, from the settings page (kept in the project's .idea folder) or from application.properties.
package com.intellij.jpa.jpb.model.config;

import com.intellij.jpa.jpb.model.model.audit.EnversProperties;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

@Service(Service.Level.PROJECT)
@State(name = "HibernateEnversConfig", storages = @Storage("jpb-settings.xml"))
public final class HibernateEnversConfig implements PersistentStateComponent<HibernateEnversState> {
  private static final String PREFIX = "spring.jpa.properties.org.hibernate.envers.";
  private final Project project;
  private HibernateEnversState state = new HibernateEnversState();

  public HibernateEnversConfig(Project project) { this.project = project; }

  public static HibernateEnversConfig getInstance(Project project) { return project.getService(HibernateEnversConfig.class); }

  public HibernateEnversState getState() { return state; }

  public void loadState(HibernateEnversState state) { this.state = state; }

  /** The Envers settings of application.properties (Envers' defaults where it sets none). */
  public EnversProperties getSpringEnversProperties() {
    Properties props = new Properties();
    Path file = Path.of(project.getBasePath(), "src", "main", "resources", "application.properties");
    if (Files.isRegularFile(file)) {
      try (Reader reader = Files.newBufferedReader(file)) {
        props.load(reader);
      }
      catch (IOException ignored) {
      }
    }
    EnversProperties p = new EnversProperties();
    p.setAuditTablePrefix(props.getProperty(PREFIX + "audit_table_prefix", p.getAuditTablePrefix()));
    p.setAuditTableSuffix(props.getProperty(PREFIX + "audit_table_suffix", p.getAuditTableSuffix()));
    p.setRevisionFieldName(props.getProperty(PREFIX + "revision_field_name", p.getRevisionFieldName()));
    p.setRevisionTypeFieldName(props.getProperty(PREFIX + "revision_type_field_name", p.getRevisionTypeFieldName()));
    p.setDefaultSchema(props.getProperty(PREFIX + "default_schema"));
    p.setModifiedFlagSuffix(props.getProperty(PREFIX + "modified_flag_suffix", p.getModifiedFlagSuffix()));
    p.setTrackEntitiesChanged(Boolean.parseBoolean(props.getProperty(PREFIX + "track_entities_changed_in_revision", "false")));
    p.setGlobalWithModifiedFlag(Boolean.parseBoolean(props.getProperty(PREFIX + "global_with_modified_flag", "false")));
    return p;
  }

  /** The settings in force: application.properties' when the page says so, else the page's (Envers' defaults where it leaves a field empty). */
  public EnversProperties getActualEnversProperties() {
    if (state.getUseSpringProperties()) return getSpringEnversProperties();
    EnversProperties p = new EnversProperties();
    if (state.getAuditTablePrefix() != null) p.setAuditTablePrefix(state.getAuditTablePrefix());
    if (state.getAuditTableSuffix() != null) p.setAuditTableSuffix(state.getAuditTableSuffix());
    if (state.getRevisionFieldName() != null) p.setRevisionFieldName(state.getRevisionFieldName());
    if (state.getRevisionTypeFieldName() != null) p.setRevisionTypeFieldName(state.getRevisionTypeFieldName());
    if (state.getModifiedFlagSuffix() != null) p.setModifiedFlagSuffix(state.getModifiedFlagSuffix());
    p.setDefaultSchema(state.getDefaultSchema());
    p.setAuditVersion(state.isAuditVersion());
    p.setTrackEntitiesChanged(state.getTrackEntitiesChanged());
    p.setGlobalWithModifiedFlag(state.getGlobalWithModifiedFlag());
    return p;
  }
}
