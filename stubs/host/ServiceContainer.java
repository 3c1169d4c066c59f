// Stand-in for the IDE host: creates services on first request, one per owner (application, project or module).
package host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

  public synchronized void dispose() {
    for (Object service : created) if (service instanceof Disposable disposable) disposable.dispose();
    if (scope != null) CoroutineScopeKt.cancel(scope, null);
  }

  private synchronized CoroutineScope scope() {
    if (scope == null) scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    return scope;
  }

  private Class<?> implementationOf(Class<?> serviceClass) {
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
