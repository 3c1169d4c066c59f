// Stand-in for the IDE host: the Spring application*.properties files of the project's resource roots.
package com.intellij.jpa.jpb.model.backend.props;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.jps.model.java.JavaResourceRootType;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;

@Service(Service.Level.PROJECT)
public final class SpringPropertiesConfiguration {
  private final Project project;

  public SpringPropertiesConfiguration(Project project) { this.project = project; }

  public static SpringPropertiesConfiguration getInstance(Project project) { return project.getService(SpringPropertiesConfiguration.class); }

  public Collection<PropertySource> loadAllPropertySources() { return load(null, null); }

  public Collection<PropertySource> loadPropertySourcesFromScope(GlobalSearchScope moduleScope, GlobalSearchScope productionScope) {
    return load(moduleScope, productionScope);
  }

  private List<PropertySource> load(GlobalSearchScope first, GlobalSearchScope second) {
    List<PropertySource> result = new ArrayList<>();
    for (Module module : ProjectUtil.getModules(project)) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots(Set.of(JavaResourceRootType.RESOURCE))) {
        for (VirtualFile file : root.getChildren()) {
          if (!file.getName().matches("application(-[\\w.-]+)?\\.properties")) continue;
          if ((first != null && !first.contains(file)) || (second != null && !second.contains(file))) continue;
          Properties props = new Properties();
          try (Reader reader = Files.newBufferedReader(Path.of(file.getPath()))) {
            props.load(reader);
          }
          catch (IOException e) {
            continue;
          }
          result.add(new PropertySource(props));
        }
      }
    }
    return result;
  }

  public static final class PropertySource {
    private final Properties properties;

    PropertySource(Properties properties) { this.properties = properties; }

    public Property findProperty(String key) {
      String value = properties.getProperty(key);
      return value == null ? null : new Property(value);
    }
  }

  public static final class Property {
    private final String value;

    Property(String value) { this.value = value; }

    public String getValue() { return value; }
  }
}
