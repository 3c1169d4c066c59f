// Stand-in for the IDE host: the project's data stores, read from src/main/resources/application.properties.
package com.intellij.jpa.jpb.model.backend.ds;

import com.intellij.javaee.jpa.jpb.model.db.IdeaDataStore;
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore;
import com.intellij.jpa.jpb.model.core.model.DataStore;
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

@Service(Service.Level.PROJECT)
public final class DataSourceLoader {
  public static final String STORE_ID = "application.properties";
  private final Project project;
  private long stamp = -1;
  private List<DataStore> stores = List.of();

  public DataSourceLoader(Project project) { this.project = project; }

  public static DataSourceLoader getInstance(Project project) { return project.getService(DataSourceLoader.class); }

  /** The store of spring.datasource.url/.username/.password/.driver-class-name, if the file sets a URL. */
  public synchronized List<DataStore> getCustomDataStores() {
    Path file = Path.of(project.getBasePath(), "src", "main", "resources", "application.properties");
    long modified = Files.isRegularFile(file) ? file.toFile().lastModified() : 0;
    if (modified == stamp) return stores;
    stamp = modified;
    stores = List.of();
    if (modified == 0) return stores;
    Properties props = new Properties();
    try (Reader reader = Files.newBufferedReader(file)) {
      props.load(reader);
    }
    catch (IOException e) {
      return stores;
    }
    String url = props.getProperty("spring.datasource.url");
    if (url == null || url.isBlank()) return stores;
    DbProperties dbProperties = DbProperties.create(url.trim(), props.getProperty("spring.datasource.username", ""),
                                                    props.getProperty("spring.datasource.password"));
    String driver = props.getProperty("spring.datasource.driver-class-name");
    if (driver != null && !driver.isBlank()) dbProperties.setDriver(driver.trim());
    stores = List.of(new IdeaDataStore(STORE_ID, url.trim(), dbProperties));
    return stores;
  }

  public AbstractRdbmsStore findDataStoreById(String id) {
    for (DataStore store : getCustomDataStores()) {
      if (store.getId().equals(id) && store instanceof AbstractRdbmsStore rdbms) return rdbms;
    }
    return null;
  }
}
