// Stand-in for the IDE host: creates services on first request, one per owner (application, project or module); keeps the
// state of a project's persistent services in its .idea folder.
package host;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.project.Project;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceContainer {
  private final Project project;
  private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
  private final List<Object> created = new ArrayList<>();
  private CoroutineScope scope;

  /** @param project the owning project, or null for the application */
  public ServiceContainer(Project project) {
    this.project = project;
  }

  @SuppressWarnings("unchecked")
  public <T> T getService(Class<T> serviceClass) {
    Object service = services.get(serviceClass);
    if (service != null) return (T) service;
    synchronized (this) {
      service = services.get(serviceClass);
      if (service == null) {
        Class<?> implementation = implementationOf(serviceClass);
        if (implementation == null) return null;
        service = instantiate(implementation);
        loadState(service);
        services.put(serviceClass, service);
        created.add(service);
      }
      return (T) service;
    }
  }

  /** Creates an object with its (Project, CoroutineScope), (Project), (CoroutineScope) or no-argument constructor. */
  public Object instantiate(Class<?> type) {
    try {
      for (Class<?>[] signature : List.of(new Class<?>[]{Project.class, CoroutineScope.class}, new Class<?>[]{Project.class},
                                          new Class<?>[]{CoroutineScope.class}, new Class<?>[0])) {
        Constructor<?> constructor;
        try {
          constructor = type.getDeclaredConstructor(signature);
        }
        catch (NoSuchMethodException e) {
          continue;
        }
        if (signature.length > 0 && signature[0] == Project.class && project == null) continue;
        constructor.setAccessible(true);
        Object[] args = new Object[signature.length];
        for (int i = 0; i < signature.length; i++) args[i] = signature[i] == Project.class ? project : scope();
        return constructor.newInstance(args);
      }
    }
    catch (InvocationTargetException e) {
      if (e.getCause() instanceof RuntimeException re) throw re;
      throw new IllegalStateException("Cannot create " + type.getName(), e.getCause());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + type.getName(), e);
    }
    throw new IllegalStateException("No suitable constructor in " + type.getName());
  }

  /** Gives a persistent service the state stored for it in the project's .idea folder, if there is one. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void loadState(Object service) {
    Path file = storageFile(service);
    // When no state is stored, this stub does not call noStateLoaded, and it never calls
    // initializeComponent, unlike the IntelliJ platform, which calls these after loading state.
    Object state = file == null ? null : readStates(file).get(service.getClass().getAnnotation(State.class).name());
    if (state != null) ((PersistentStateComponent) service).loadState(state);
  }

  /** Writes the state of each persistent service created so far to its storage file, next to the states already there. */
  public synchronized void saveStates() {
    Map<Path, Map<String, Object>> files = new TreeMap<>();
    for (Object service : created) {
      Path file = storageFile(service);
      Object state = file == null ? null : ((PersistentStateComponent<?>) service).getState();
      if (state != null) files.computeIfAbsent(file, this::readStates).put(service.getClass().getAnnotation(State.class).name(), state);
    }
    for (Map.Entry<Path, Map<String, Object>> entry : files.entrySet()) {
      try {
        Files.createDirectories(entry.getKey().getParent());
        try (OutputStream out = Files.newOutputStream(entry.getKey()); XMLEncoder encoder = new XMLEncoder(out) {
          @Override
          public PersistenceDelegate getPersistenceDelegate(Class<?> type) {
            return type != null && DbType.class.isAssignableFrom(type) ? DB_TYPE : super.getPersistenceDelegate(type);
          }
        }) {
          encoder.setExceptionListener(e -> System.err.println("Cannot save a setting in " + entry.getKey() + ": " + e));
          // The states are written with java.beans XMLEncoder as one map keyed by the @State name,
          // not in the component XML format of the IntelliJ platform.
          encoder.writeObject(entry.getValue());
        }
      }
      catch (IOException e) {
        System.err.println("Cannot save " + entry.getKey() + ": " + e);
      }
    }
  }

  /** Database types are written as the call that finds them by id. */
  private static final PersistenceDelegate DB_TYPE = new PersistenceDelegate() {
    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
      return oldInstance == newInstance;
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
      return new Expression(oldInstance, DbType.class, "parse", new Object[]{((DbType) oldInstance).getId(), null});
    }
  };

  @SuppressWarnings("unchecked")
  private Map<String, Object> readStates(Path file) {
    if (!Files.isRegularFile(file)) return new TreeMap<>();
    try (InputStream in = Files.newInputStream(file);
         XMLDecoder decoder = new XMLDecoder(in, null, e -> System.err.println("Cannot read a setting in " + file + ": " + e), getClass().getClassLoader())) {
      return new TreeMap<>((Map<String, Object>) decoder.readObject());
    }
    catch (IOException | RuntimeException e) {
      System.err.println("Cannot read " + file + ": " + e);
      return new TreeMap<>();
    }
  }

  /** The first storage file named by the service's @State, in the project's .idea folder; null for other services. */
  private Path storageFile(Object service) {
    State state = service.getClass().getAnnotation(State.class);
    if (project == null || state == null || state.storages().length == 0 || !(service instanceof PersistentStateComponent)) return null;
    // The storage value is used as a plain file name, with no macros such as $WORKSPACE_FILE$
    // expanded. Application services never get stored state here, unlike in IntelliJ, which keeps
    // their state in its config folder.
    return Path.of(project.getBasePath(), ".idea", state.storages()[0].value());
  }

  public synchronized void dispose() {
    // Services are disposed in the order they were created, whereas the IntelliJ platform disposes
    // them in reverse order.
    for (Object service : created) if (service instanceof Disposable disposable) disposable.dispose();
    if (scope != null) CoroutineScopeKt.cancel(scope, null);
  }

  private synchronized CoroutineScope scope() {
    if (scope == null) scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    return scope;
  }

  private Class<?> implementationOf(Class<?> serviceClass) {
    // Module services are never looked up here: only application and project service extensions
    // are read.
    String level = project == null ? "com.intellij.applicationService" : "com.intellij.projectService";
    for (PluginXml.Extension extension : PluginXml.get().getExtensions(level)) {
      String key = extension.get("serviceInterface") != null ? extension.get("serviceInterface") : extension.get("serviceImplementation");
      if (serviceClass.getName().equals(key)) {
        try {
          return Class.forName(extension.get("serviceImplementation"), true, serviceClass.getClassLoader());
        }
        catch (ClassNotFoundException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    boolean concrete = !serviceClass.isInterface() && !Modifier.isAbstract(serviceClass.getModifiers());
    return concrete ? serviceClass : null;
  }
}
