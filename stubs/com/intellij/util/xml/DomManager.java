// Stand-in for the IDE host: gives the DOM views of XML files by the registered file descriptions.
package com.intellij.util.xml;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

/**
 * Finds a registered file description by the root tag's local name and builds its root class
 * reflectively from that XmlTag, so only root tags get a DOM element, unlike IntelliJ, which also
 * maps nested tags and keeps one manager per project.
 */
public final class DomManager {
  private static final ExtensionPointName<DomFileDescription<?>> DESCRIPTIONS = ExtensionPointName.create("com.intellij.dom.fileMetaData");
  private final Project project;

  private DomManager(Project project) {
    this.project = project;
  }

  public static DomManager getDomManager(Project project) {
    return new DomManager(project);
  }

  public Project getProject() {
    return project;
  }

  /** The root element for the root tag of a described file; other tags have none. */
  public DomElement getDomElement(XmlTag tag) {
    if (tag == null || tag.getParentTag() != null) return null;
    DomFileDescription<?> description = find(tag, DomElement.class);
    return description == null ? null : create(description.getRootElementClass(), tag);
  }

  public <T extends DomElement> DomFileElement<T> getFileElement(XmlFile file, Class<T> domClass) {
    XmlTag root = file == null ? null : file.getRootTag();
    DomFileDescription<?> description = root == null ? null : find(root, domClass);
    if (description == null) return null;
    T element = domClass.cast(create(description.getRootElementClass(), root));
    return new DomFileElement<>() {
      @Override
      public T getRootElement() {
        return element;
      }

      @Override
      public XmlFile getFile() {
        return file;
      }
    };
  }

  private static DomFileDescription<?> find(XmlTag root, Class<?> domClass) {
    for (DomFileDescription<?> description : DESCRIPTIONS.getExtensionList()) {
      if (domClass.isAssignableFrom(description.getRootElementClass()) && description.getRootTagName().equals(root.getLocalName())) return description;
    }
    return null;
  }

  private static <T extends DomElement> T create(Class<T> rootClass, XmlTag tag) {
    try {
      return rootClass.getConstructor(XmlTag.class).newInstance(tag);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("A DOM root class needs a public constructor taking the XmlTag: " + rootClass, e);
    }
  }
}
