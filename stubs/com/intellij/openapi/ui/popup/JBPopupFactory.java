// Stand-in for the IDE host: creates popups as popup menus (action lists, item choosers, message balloons).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.MessageType;
import com.intellij.ui.awt.RelativePoint;
import host.ActionUi;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.HyperlinkListener;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  /**
   * disposeCallback and maxRowCount are ignored, and the group becomes a popup menu, while the IDE
   * runs disposeCallback when the popup closes and caps the rows shown at maxRowCount.
   */
  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, boolean showNumbers,
                                          Runnable disposeCallback, int maxRowCount) {
    JPopupMenu menu = ActionUi.popupMenu(actionGroup, dataContext, "popup", showNumbers);
    if (title != null) menu.setLabel(title);
    return new MenuPopup(menu);
  }

  public <T> IPopupChooserBuilder<T> createPopupChooserBuilder(List<? extends T> items) {
    return new ChooserBuilder<>(items);
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, MessageType messageType, HyperlinkListener listener) {
    return () -> {
      JEditorPane pane = new JEditorPane("text/html", htmlContent);
      pane.setEditable(false);
      pane.setBackground(messageType.getPopupBackground());
      pane.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
      if (listener != null) pane.addHyperlinkListener(listener);
      JPopupMenu menu = new JPopupMenu();
      menu.add(pane);
      MenuPopup popup = new MenuPopup(menu);
      return new Balloon() {
        @Override
        public void show(RelativePoint target, Position preferredPosition) {
          popup.show(target);
        }

        @Override
        public void showInCenterOf(JComponent component) {
          popup.showInCenterOf(component);
        }

        @Override
        public void hide() {
          popup.cancel();
        }
      };
    };
  }

  private static class MenuPopup implements ListPopup {
    private final JPopupMenu myMenu;

    MenuPopup(JPopupMenu menu) {
      myMenu = menu;
    }

    @Override
    public void showUnderneathOf(Component component) {
      myMenu.show(component, 0, component.getHeight());
    }

    @Override
    public void showInCenterOf(Component component) {
      Dimension size = myMenu.getPreferredSize();
      myMenu.show(component, (component.getWidth() - size.width) / 2, (component.getHeight() - size.height) / 2);
    }

    @Override
    public void show(RelativePoint point) {
      myMenu.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
    }

    @Override
    public void cancel() {
      myMenu.setVisible(false);
    }

    @Override
    public boolean isVisible() {
      return myMenu.isVisible();
    }
  }

  private static class ChooserBuilder<T> implements IPopupChooserBuilder<T> {
    private final JList<T> myList;
    private Consumer<? super T> myCallback;
    private Dimension myMinSize;

    ChooserBuilder(List<? extends T> items) {
      myList = new JList<>(new Vector<T>(items));
    }

    @Override
    public IPopupChooserBuilder<T> setSelectionMode(int selectionMode) {
      myList.setSelectionMode(selectionMode);
      return this;
    }

    @Override
    public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
      myList.setCellRenderer(renderer);
      return this;
    }

    @Override
    public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) {
      myCallback = callback;
      return this;
    }

    @Override
    public IPopupChooserBuilder<T> setMinSize(Dimension minSize) {
      myMinSize = minSize;
      return this;
    }

    @Override
    public JBPopup createPopup() {
      JPopupMenu menu = new JPopupMenu();
      JScrollPane scrollPane = new JScrollPane(myList);
      if (myMinSize != null) {
        Dimension size = scrollPane.getPreferredSize();
        scrollPane.setPreferredSize(new Dimension(Math.max(size.width, myMinSize.width), Math.max(size.height, myMinSize.height)));
      }
      menu.add(scrollPane);
      Runnable choose = () -> {
        T value = myList.getSelectedValue();
        menu.setVisible(false);
        if (value != null && myCallback != null) myCallback.accept(value);
      };
      myList.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent e) {
          choose.run();
        }
      });
      myList.registerKeyboardAction(e -> choose.run(), KeyStroke.getKeyStroke("ENTER"), JComponent.WHEN_FOCUSED);
      return new MenuPopup(menu);
    }
  }
}
