// Stand-in for the IDE host: the Database tool's data sources, one for each data store of the project.
package com.intellij.database.psi;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader;
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore;
import com.intellij.jpa.jpb.model.core.model.DataStore;
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class DbPsiFacade {
  private final Project project;

  public DbPsiFacade(Project project) { this.project = project; }

  public static DbPsiFacade getInstance(Project project) { return project.getService(DbPsiFacade.class); }

  /**
   * Rebuilt on each call from the project's relational data stores; the real facade lists the
   * sources set up in the Database tool.
   */
  public List<DbDataSource> getDataSources() {
    List<DbDataSource> result = new ArrayList<>();
    for (DataStore store : DataSourceLoader.getInstance(project).getCustomDataStores()) {
      if (!(store instanceof AbstractRdbmsStore rdbms)) continue;
      DbProperties p = rdbms.getDbProperties();
      result.add(new DbDataSource(project, store.getId(), new LocalDataSource(store.getName(), p.getUrl(), p.getUser(), p.getDriver())));
    }
    return result;
  }

  public DbDataSource findDataSource(String id) {
    for (DbDataSource source : getDataSources()) {
      if (source.getId().equals(id)) return source;
    }
    return null;
  }
}
