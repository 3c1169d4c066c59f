// Stand-in for the IDE host: a project is a folder on disk with one module named after it.
package host;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A project is an absolute, normalized folder with one module named after it. open adds it to a
 * static list that dispose removes it from, and getBasePath uses forward slashes.
 */
public final class HostProject extends UserDataHolderBase implements Project {
  private static final List<HostProject> OPEN = new CopyOnWriteArrayList<>();

  private final Path dir;
  private final ServiceContainer services = new ServiceContainer(this);
  private final MessageBus messageBus = new MessageBus();
  private final HostModule module;
  private volatile boolean disposed;

  private HostProject(Path dir) {
    this.dir = dir;
    module = new HostModule(this, dir);
  }

  /** Opens the project in the given folder. */
  public static HostProject open(Path dir) {
    HostProject project = new HostProject(dir.toAbsolutePath().normalize());
    OPEN.add(project);
    return project;
  }

  public static List<HostProject> getOpenProjects() {
    return List.copyOf(OPEN);
  }

  public HostModule getModule() {
    return module;
  }

  public ServiceContainer getServiceContainer() {
    return services;
  }

  @Override
  public String getName() {
    return dir.getFileName().toString();
  }

  @Override
  public String getBasePath() {
    return dir.toString().replace('\\', '/');
  }

  @Override
  public <T> T getService(Class<T> serviceClass) {
    return services.getService(serviceClass);
  }

  @Override
  public MessageBus getMessageBus() {
    return messageBus;
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    disposed = true;
    OPEN.remove(this);
    services.dispose();
  }

  @Override
  public String toString() {
    return "Project '" + getBasePath() + "'";
  }
}
