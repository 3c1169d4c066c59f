// Stand-in for the IDE host: the default data store of each persistence unit (kept for the run).
package com.intellij.jpa.jpb.model.config;

import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader;
import com.intellij.jpa.jpb.model.core.model.DataStore;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Service(Service.Level.PROJECT)
public final class JpbDataSourceConfig {
  private final Project project;
  private final Map<String, String> connections = new HashMap<>();

  public JpbDataSourceConfig(Project project) { this.project = project; }

  public static JpbDataSourceConfig getInstance(Project project) { return project.getService(JpbDataSourceConfig.class); }

  /** The saved store of the unit, else the project's first store. */
  public String findDbConnectionIdByPersistenceUnitName(String persistenceUnit) {
    if (connections.containsKey(persistenceUnit)) return connections.get(persistenceUnit);
    List<DataStore> stores = DataSourceLoader.getInstance(project).getCustomDataStores();
    return stores.isEmpty() ? null : stores.get(0).getId();
  }

  public void saveDefaultDbConnection(String persistenceUnit, String dataStoreId) {
    connections.put(persistenceUnit, dataStoreId);
  }
}
