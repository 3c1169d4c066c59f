// Stand-in for the IDE host: the application; its UI thread is the Swing event dispatch thread.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import host.ServiceContainer;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;

public class Application extends UserDataHolderBase implements com.intellij.openapi.components.ComponentManager {
  private final ServiceContainer services = new ServiceContainer(null);
  private final MessageBus messageBus = new MessageBus();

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
    return false;
  }

  @Override
  public void dispose() {
  }

  /** True when no window can be shown, as when tests run. */
  public boolean isUnitTestMode() {
    return GraphicsEnvironment.isHeadless();
  }

  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  public void invokeLater(Runnable runnable, ModalityState state, Condition<?> expired) {
    SwingUtilities.invokeLater(() -> {
      if (!expired.value(null)) runnable.run();
    });
  }

  public void runWriteAction(Runnable action) {
    action.run();
  }
}
