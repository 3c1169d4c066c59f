// Stand-in for the IDE host: an extension point whose extensions are listed in the plug-in's plugin.xml.
package com.intellij.openapi.extensions;

import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.annotations.Attribute;
import host.HostProject;
import host.PluginXml;
import host.ServiceContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ExtensionPointName<T> {
  private static final ServiceContainer APP = new ServiceContainer(null);

  private final String name;
  private List<T> appExtensions;
  private final Map<Project, List<T>> projectExtensions = new WeakHashMap<>();

  public ExtensionPointName(String name) {
    this.name = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return name;
  }

  public synchronized List<T> getExtensionList() {
    if (appExtensions == null) appExtensions = load(APP);
    return appExtensions;
  }

  /** Extensions created for the project: a constructor taking the project is given it. */
  public synchronized List<T> getExtensionList(Project project) {
    return projectExtensions.computeIfAbsent(project, p -> load(((HostProject) p).getServiceContainer()));
  }

  public T[] getExtensions() {
    @SuppressWarnings("unchecked") T[] array = (T[]) getExtensionList().toArray();
    return array;
  }

  @SuppressWarnings("unchecked")
  private List<T> load(ServiceContainer container) {
    PluginXml xml = PluginXml.get();
    PluginXml.ExtensionPoint point = xml.getExtensionPoint(name);
    List<T> result = new ArrayList<>();
    // Only this plug-in's plugin.xml is read, so unlike in the IDE, extensions registered by other
    // plug-ins are not listed.
    for (PluginXml.Extension extension : xml.getExtensions(name)) {
      try {
        if (point != null && point.beanClass() != null) {
          Object bean = container.instantiate(Class.forName(point.beanClass()));
          for (Map.Entry<String, String> attribute : extension.attributes().entrySet()) setField(bean, attribute.getKey(), attribute.getValue());
          result.add((T) bean);
        }
        else {
          String implementation = extension.get("implementation") != null ? extension.get("implementation") : extension.get("instance");
          result.add((T) container.instantiate(Class.forName(implementation)));
        }
      }
      catch (ClassNotFoundException e) {
        throw new IllegalStateException("Extension of " + name + " not found", e);
      }
    }
    return List.copyOf(result);
  }

  private static void setField(Object bean, String attribute, String value) {
    for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        Attribute annotation = field.getAnnotation(Attribute.class);
        boolean matches = annotation != null && !annotation.value().isEmpty() ? annotation.value().equals(attribute) : field.getName().equals(attribute);
        // Only String fields are set here, so attributes meant for fields of other types are
        // skipped, while the IDE converts them.
        if (matches && field.getType() == String.class) {
          try {
            field.setAccessible(true);
            field.set(bean, value);
          }
          catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
          return;
        }
      }
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
