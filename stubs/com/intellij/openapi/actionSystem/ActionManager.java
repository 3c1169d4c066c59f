// Stand-in for the IDE host: the registry of the plug-in's actions and groups (from plugin.xml).
package com.intellij.openapi.actionSystem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ActionManager {
  private static ActionManager ourInstance;
  private final Map<String, AnAction> myActions = new LinkedHashMap<>();

  public static synchronized ActionManager getInstance() {
    if (ourInstance == null) {
      ourInstance = new ActionManager();
      host.PluginXmlActions.load(ourInstance);
    }
    return ourInstance;
  }

  public AnAction getAction(String id) {
    return myActions.get(id);
  }

  public void registerAction(String id, AnAction action) {
    // A duplicate id replaces the earlier action here, while the IDE reports an error and keeps
    // the first one.
    myActions.put(id, action);
  }

  public List<String> getActionIdList(String idPrefix) {
    return myActions.keySet().stream().filter(id -> id.startsWith(idPrefix)).toList();
  }
}
