// Stand-in for the IDE host: delivers topic calls to every subscribed handler.
package com.intellij.util.messages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
  private final Map<Topic<?>, List<Object>> handlers = new ConcurrentHashMap<>();

  public MessageBusConnection connect() {
    List<Runnable> undo = new ArrayList<>();
    return new MessageBusConnection() {
      @Override
      public <L> void subscribe(Topic<L> topic, L handler) {
        List<Object> list = handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
        list.add(handler);
        undo.add(() -> list.remove(handler));
      }

      @Override
      public void dispose() {
        undo.forEach(Runnable::run);
      }
    };
  }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> type = topic.getListenerClass();
    return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      for (Object handler : handlers.getOrDefault(topic, List.of())) {
        try {
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    });
  }
}
