// Stand-in for the IDE host: reads extension points and extensions of the plug-in's META-INF/plugin.xml.
package host;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PluginXml {
  /** One extension: its element's attributes, plus the text of child elements under their tag names. */
  public record Extension(String epName, Map<String, String> attributes) {
    public String get(String name) {
      return attributes.get(name);
    }
  }

  /** A declared extension point: the type its extensions have (an interface or class), or a bean class. */
  public record ExtensionPoint(String name, String interfaceClass, String beanClass) {
  }

  private static PluginXml instance;

  private final String pluginId;
  private final Map<String, ExtensionPoint> extensionPoints = new LinkedHashMap<>();
  private final List<Extension> extensions = new ArrayList<>();

  private PluginXml(Element root) {
    Element id = first(root, "id");
    pluginId = id == null ? "" : id.getTextContent().trim();
    for (Element points : children(root, "extensionPoints")) {
      for (Element point : children(points, "extensionPoint")) {
        String name = point.hasAttribute("qualifiedName") ? point.getAttribute("qualifiedName") : pluginId + "." + point.getAttribute("name");
        extensionPoints.put(name, new ExtensionPoint(name, attr(point, "interface"), attr(point, "beanClass")));
      }
    }
    for (Element group : children(root, "extensions")) {
      String ns = group.hasAttribute("defaultExtensionNs") ? group.getAttribute("defaultExtensionNs") : group.getAttribute("xmlns");
      for (Element element : children(group, null)) {
        Map<String, String> attributes = new LinkedHashMap<>();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        for (Element child : children(element, null)) attributes.put(child.getTagName(), child.getTextContent().trim());
        extensions.add(new Extension(ns + "." + element.getTagName(), attributes));
      }
    }
  }

  public static synchronized PluginXml get() {
    if (instance == null) {
      // Only the first META-INF/plugin.xml the class loader finds is read, and xi:include elements
      // and the config files of optional dependencies are not followed, whereas the IntelliJ
      // platform merges all of them for every loaded plug-in.
      URL url = PluginXml.class.getClassLoader().getResource("META-INF/plugin.xml");
      if (url == null) throw new IllegalStateException("META-INF/plugin.xml is not on the class path");
      try (InputStream in = url.openStream()) {
        instance = new PluginXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot read " + url, e);
      }
    }
    return instance;
  }

  public String getPluginId() {
    return pluginId;
  }

  public ExtensionPoint getExtensionPoint(String name) {
    return extensionPoints.get(name);
  }

  public List<Extension> getExtensions(String epName) {
    List<Extension> result = new ArrayList<>();
    for (Extension extension : extensions) if (extension.epName().equals(epName)) result.add(extension);
    return result;
  }

  private static String attr(Element element, String name) {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  private static Element first(Element parent, String tag) {
    List<Element> list = children(parent, tag);
    return list.isEmpty() ? null : list.get(0);
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> result = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element element && (tag == null || element.getTagName().equals(tag))) result.add(element);
    }
    return result;
  }
}
