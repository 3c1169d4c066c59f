// Stand-in for the IDE host: the project's one module, with Maven-style source and resource roots.
package host;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.jps.model.java.JavaResourceRootType;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The module name is the folder name, and the roots are fixed Maven-style folders, kept only when
 * they exist on disk, not roots read from project configuration. isDisposed follows the project,
 * while dispose only disposes the module's own services.
 */
public final class HostModule extends UserDataHolderBase implements Module {
  private static final Map<String, JpsModuleSourceRootType<?>> ROOTS = new LinkedHashMap<>();

  static {
    ROOTS.put("src/main/java", JavaSourceRootType.SOURCE);
    ROOTS.put("src/main/kotlin", JavaSourceRootType.SOURCE);
    ROOTS.put("src/main/resources", JavaResourceRootType.RESOURCE);
    ROOTS.put("src/test/java", JavaSourceRootType.TEST_SOURCE);
    ROOTS.put("src/test/kotlin", JavaSourceRootType.TEST_SOURCE);
    ROOTS.put("src/test/resources", JavaResourceRootType.TEST_RESOURCE);
  }

  private final HostProject project;
  private final Path dir;
  private final ServiceContainer services;

  HostModule(HostProject project, Path dir) {
    this.project = project;
    this.dir = dir;
    services = new ServiceContainer(project);
  }

  public VirtualFile getContentRoot() {
    return LocalFileSystem.getInstance().findFileByNioFile(dir);
  }

  /** The source roots that exist on disk, with their kinds. */
  public Map<VirtualFile, JpsModuleSourceRootType<?>> getSourceRoots() {
    Map<VirtualFile, JpsModuleSourceRootType<?>> result = new LinkedHashMap<>();
    ROOTS.forEach((path, type) -> {
      VirtualFile root = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(path));
      if (root != null && root.isDirectory()) result.put(root, type);
    });
    return result;
  }

  @Override
  public String getName() {
    return dir.getFileName().toString();
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public GlobalSearchScope getModuleScope() {
    return GlobalSearchScope.moduleScope(this);
  }

  @Override
  public GlobalSearchScope getModuleScope(boolean includeTests) {
    return includeTests ? getModuleScope() : GlobalSearchScope.moduleScope(this).intersectWith(GlobalSearchScopesCore.projectProductionScope(project));
  }

  @Override
  public <T> T getService(Class<T> serviceClass) {
    return services.getService(serviceClass);
  }

  @Override
  public MessageBus getMessageBus() {
    return project.getMessageBus();
  }

  @Override
  public boolean isDisposed() {
    return project.isDisposed();
  }

  @Override
  public void dispose() {
    services.dispose();
  }

  @Override
  public String toString() {
    return "Module '" + getName() + "'";
  }
}
