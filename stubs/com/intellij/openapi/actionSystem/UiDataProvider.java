// Stand-in for the IDE host: a component that provides context data to actions.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

@FunctionalInterface
public interface UiDataProvider {
  void uiDataSnapshot(DataSink sink);

  static JComponent wrapComponent(JComponent component, UiDataProvider provider) {
    class Wrapper extends JPanel implements UiDataProvider {
      Wrapper() {
        super(new BorderLayout());
        add(component, BorderLayout.CENTER);
      }

      @Override
      public void uiDataSnapshot(DataSink sink) {
        provider.uiDataSnapshot(sink);
      }
    }
    return new Wrapper();
  }
}
