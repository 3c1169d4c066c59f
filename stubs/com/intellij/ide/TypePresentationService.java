// Stand-in for the IDE host: icons and names of objects from their @Presentation provider.
package com.intellij.ide;

import com.intellij.ide.presentation.Presentation;
import com.intellij.ide.presentation.PresentationProvider;

import javax.swing.Icon;

public final class TypePresentationService {
  private static final TypePresentationService INSTANCE = new TypePresentationService();

  public static TypePresentationService getService() {
    return INSTANCE;
  }

  @SuppressWarnings("unchecked")
  public Icon getIcon(Object o) {
    PresentationProvider<Object> provider = provider(o);
    return provider == null ? null : provider.getIcon(o);
  }

  public String getObjectName(Object o) {
    PresentationProvider<Object> provider = provider(o);
    return provider == null ? null : provider.getName(o);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private static PresentationProvider<Object> provider(Object o) {
    // Only a provider named by @Presentation is used, built anew on each call; the host's service
    // also reads the annotation's own icon and typeName.
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      Presentation presentation = c.getAnnotation(Presentation.class);
      if (presentation != null && presentation.provider() != PresentationProvider.class) {
        try {
          Class<? extends PresentationProvider> type = presentation.provider();
          return type.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return null;
  }
}
