// Stand-in for the IDE host: reads the actions and groups of the plug-in's META-INF/plugin.xml.
package host;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Shortcut;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class PluginXmlActions {
  private PluginXmlActions() {
  }

  public static void load(ActionManager manager) {
    URL url = PluginXmlActions.class.getClassLoader().getResource("META-INF/plugin.xml");
    if (url == null) return;
    Element root;
    try (InputStream in = url.openStream()) {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + url, e);
    }
    List<Element> bundles = children(root, "resource-bundle");
    ResourceBundle defaultBundle = bundles.isEmpty() ? null : bundle(bundles.get(0).getTextContent().trim());
    List<Element> actionLists = children(root, "actions");
    for (Element actions : actionLists) {
      ResourceBundle bundle = actions.hasAttribute("resource-bundle") ? bundle(actions.getAttribute("resource-bundle")) : defaultBundle;
      for (Element element : children(actions, null)) register(manager, element, bundle);
    }
    for (Element actions : actionLists) {
      for (Element element : children(actions, null)) link(manager, element, null);
    }
  }

  private static void register(ActionManager manager, Element element, ResourceBundle bundle) {
    String tag = element.getTagName();
    if (!tag.equals("action") && !tag.equals("group")) return;
    String id = element.getAttribute("id");
    String className = element.getAttribute("class");
    // The action class is instantiated here at once, while the IntelliJ platform registers a lazy
    // stub for it and creates the class only when the action is first needed.
    AnAction action = className.isEmpty() ? new DefaultActionGroup() : instantiate(className);
    if (action == null) return;
    if (action instanceof ActionGroup group) group.setPopup(Boolean.parseBoolean(element.getAttribute("popup")));
    String text = text(element, "text", tag + "." + id + ".text", bundle);
    // The icon attribute is never read here, unlike the IntelliJ platform, which sets it as the
    // template presentation's icon.
    if (text != null) action.getTemplatePresentation().setText(text);
    String description = text(element, "description", tag + "." + id + ".description", bundle);
    if (description != null) action.getTemplatePresentation().setDescription(description);
    List<Shortcut> shortcuts = new ArrayList<>();
    for (Element shortcut : children(element, "keyboard-shortcut")) {
      // Only first-keystroke is used here: second-keystroke and the keymap attribute are ignored,
      // and the shortcut goes onto the action itself, whereas IntelliJ puts it into the keymap
      // that the element names.
      KeyStroke keyStroke = KeyStroke.getKeyStroke(shortcut.getAttribute("first-keystroke").replace("control", "ctrl"));
      if (keyStroke != null) shortcuts.add(new Shortcut(keyStroke));
    }
    if (!shortcuts.isEmpty()) {
      Shortcut[] array = shortcuts.toArray(new Shortcut[0]);
      action.registerCustomShortcutSet(() -> array, null);
    }
    if (!id.isEmpty()) manager.registerAction(id, action);
    for (Element child : children(element, null)) register(manager, child, bundle);
  }

  private static void link(ActionManager manager, Element element, DefaultActionGroup parent) {
    String tag = element.getTagName();
    if (tag.equals("separator")) {
      if (parent != null) parent.addSeparator();
      return;
    }
    String id = tag.equals("reference") ? firstNonEmpty(element.getAttribute("ref"), element.getAttribute("id")) : element.getAttribute("id");
    AnAction action = manager.getAction(id);
    if (action == null) return;
    if (parent != null && (tag.equals("action") || tag.equals("group") || tag.equals("reference"))) parent.add(action);
    if (tag.equals("group") && action instanceof DefaultActionGroup group) {
      for (Element child : children(element, null)) link(manager, child, group);
    }
    for (Element addTo : children(element, "add-to-group")) {
      String groupId = addTo.getAttribute("group-id");
      // An unknown group-id gets a new empty group here, whereas IntelliJ reports an error and
      // does not add the action.
      if (!(manager.getAction(groupId) instanceof DefaultActionGroup)) manager.registerAction(groupId, new DefaultActionGroup());
      DefaultActionGroup target = (DefaultActionGroup)manager.getAction(groupId);
      int relative = target.indexOf(manager.getAction(addTo.getAttribute("relative-to-action")));
      switch (addTo.getAttribute("anchor")) {
        case "first" -> target.add(0, action);
        case "before" -> target.add(Math.max(relative, 0), action);
        case "after" -> target.add(relative < 0 ? target.getChildren(null).length : relative + 1, action);
        default -> target.add(action);
      }
    }
  }

  private static AnAction instantiate(String className) {
    try {
      Constructor<?> constructor = Class.forName(className, true, PluginXmlActions.class.getClassLoader()).getDeclaredConstructor();
      constructor.setAccessible(true);
      return (AnAction)constructor.newInstance();
    }
    catch (ReflectiveOperationException | LinkageError e) {
      System.err.println("Cannot create action " + className + ": " + e);
      return null;
    }
  }

  private static String text(Element element, String attribute, String key, ResourceBundle bundle) {
    if (element.hasAttribute(attribute)) return element.getAttribute(attribute);
    if (bundle == null || !bundle.containsKey(key)) return null;
    return bundle.getString(key);
  }

  private static ResourceBundle bundle(String name) {
    try {
      return ResourceBundle.getBundle(name, java.util.Locale.getDefault(), PluginXmlActions.class.getClassLoader());
    }
    catch (MissingResourceException e) {
      return null;
    }
  }

  private static String firstNonEmpty(String a, String b) {
    return a.isEmpty() ? b : a;
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> result = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element element && (tag == null || element.getTagName().equals(tag))) result.add(element);
    }
    return result;
  }
}
