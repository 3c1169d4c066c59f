// Stand-in for the IDE host: shows actions in menus and toolbars and gives them the context of a component.
package host;

import com.intellij.openapi.actionSystem.ActionButtonComponent;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.UiDataProvider;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives actions their context by walking up from a component through parents, popup invokers and
 * window owners to the first UiDataProvider that sets a non-null value for the key. Each update
 * runs on a fresh clone of the template presentation, and perform calls the action only when that
 * clone is enabled and visible. Menus spread non-popup subgroups in place, drop leading and
 * doubled separators, and number the first nine entries when asked. Toolbars rebuild their buttons
 * whenever the visible list changes on a 300 ms timer; a horizontal toolbar gives zero size to
 * buttons past its width and lists those behind an overflow button.
 */
public final class ActionUi {
  private ActionUi() {
  }

  /** The context data of the innermost {@link UiDataProvider} around the component (up through owner windows). */
  public static DataContext dataContext(Component component) {
    return new DataContext() {
      @Override
      @SuppressWarnings("unchecked")
      public <T> T getData(DataKey<T> key) {
        for (Component c = component; c != null; c = c instanceof JPopupMenu menu ? menu.getInvoker()
                                                     : c instanceof Window window ? window.getOwner() : c.getParent()) {
          if (c instanceof UiDataProvider provider) {
            Object[] found = new Object[1];
            provider.uiDataSnapshot(new DataSink() {
              @Override
              public <V> void set(DataKey<V> k, V data) {
                if (k == key && found[0] == null) found[0] = data;
              }
            });
            if (found[0] != null) return (T)found[0];
          }
        }
        return null;
      }
    };
  }

  public static AnActionEvent update(AnAction action, DataContext dataContext, String place, InputEvent inputEvent) {
    AnActionEvent event = new AnActionEvent(dataContext, action.getTemplatePresentation().clone(), place, inputEvent);
    action.update(event);
    return event;
  }

  public static void perform(AnAction action, DataContext dataContext, String place, InputEvent inputEvent) {
    AnActionEvent event = update(action, dataContext, place, inputEvent);
    if (event.getPresentation().isEnabledAndVisible()) action.actionPerformed(event);
  }

  public static InputEvent currentInputEvent() {
    AWTEvent event = EventQueue.getCurrentEvent();
    return event instanceof InputEvent inputEvent ? inputEvent : null;
  }

  /** The visible children of a group, with non-popup subgroups spread in place. */
  public static List<AnAction> visibleChildren(ActionGroup group, DataContext dataContext, String place) {
    List<AnAction> result = new ArrayList<>();
    for (AnAction child : group.getChildren(new AnActionEvent(dataContext, group.getTemplatePresentation().clone(), place, null))) {
      if (child instanceof Separator) {
        if (!result.isEmpty() && !(result.get(result.size() - 1) instanceof Separator)) result.add(child);
        continue;
      }
      if (!update(child, dataContext, place, null).getPresentation().isVisible()) continue;
      if (child instanceof ActionGroup subGroup && !subGroup.isPopup()) result.addAll(visibleChildren(subGroup, dataContext, place));
      else result.add(child);
    }
    return result;
  }

  public static JPopupMenu popupMenu(ActionGroup group, DataContext dataContext, String place, boolean showNumbers) {
    JPopupMenu menu = new JPopupMenu();
    fillMenu(menu, group, dataContext, place, showNumbers);
    return menu;
  }

  /** Fills a JPopupMenu or JMenu with the group's visible actions. */
  public static void fillMenu(JComponent menu, ActionGroup group, DataContext dataContext, String place, boolean showNumbers) {
    int number = 0;
    for (AnAction child : visibleChildren(group, dataContext, place)) {
      if (child instanceof Separator) {
        menu.add(new JPopupMenu.Separator());
        continue;
      }
      Presentation presentation = update(child, dataContext, place, null).getPresentation();
      String text = presentation.getText();
      number++;
      if (showNumbers && number < 10) text = number + ". " + text;
      if (child instanceof ActionGroup subGroup) {
        JMenu subMenu = new JMenu(text);
        subMenu.setIcon(presentation.getIcon());
        fillMenu(subMenu, subGroup, dataContext, place, false);
        menu.add(subMenu);
        continue;
      }
      JMenuItem item = new JMenuItem(text, presentation.getIcon());
      if (showNumbers && number < 10) item.setMnemonic('0' + number);
      item.setEnabled(presentation.isEnabled());
      item.setToolTipText(presentation.getDescription());
      item.addActionListener(e -> perform(child, dataContext, place, currentInputEvent()));
      menu.add(item);
    }
  }

  /** Binds the action's shortcuts to the component (and its focused descendants). */
  public static void registerShortcuts(AnAction action, JComponent component, String place) {
    if (action.getShortcutSet() == null) return;
    for (Shortcut shortcut : action.getShortcutSet().getShortcuts()) {
      String key = "action:" + System.identityHashCode(action);
      component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(shortcut.getKeyStroke(), key);
      component.getActionMap().put(key, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          perform(action, dataContext(component), place, currentInputEvent());
        }
      });
    }
  }

  public static JComponent toolbar(List<AnAction> actions, String place, boolean horizontal) {
    return new Toolbar(actions, place, horizontal);
  }

  private static final class Toolbar extends JToolBar {
    private final List<AnAction> myActions;
    private final String myPlace;
    private final Timer myTimer = new Timer(300, e -> refresh());
    private List<AnAction> myShown = List.of();
    /** Offers the actions of a horizontal toolbar that do not fit its width. */
    private final JButton myMore = new MoreButton();

    Toolbar(List<AnAction> actions, String place, boolean horizontal) {
      super(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
      myActions = actions;
      myPlace = place;
      setFloatable(false);
      setBorderPainted(false);
      if (horizontal) setLayout(new OverflowLayout());
      myMore.setFocusable(false);
      myMore.setToolTipText("More actions");
      myMore.addActionListener(e -> moreMenu().show(myMore, 0, myMore.getHeight()));
    }

    /** The actions of the buttons the layout left out, as a menu. */
    private JPopupMenu moreMenu() {
      JPopupMenu menu = new JPopupMenu();
      for (Component component : getComponents()) {
        if (!(component instanceof ActionButton button) || button.getWidth() > 0) continue;
        JMenuItem item = button.myAction instanceof ActionGroup ? new JMenu(button.getText()) : new JMenuItem(button.getText());
        if (button.myAction instanceof ActionGroup group) fillMenu(item, group, dataContext(this), myPlace, false);
        // as if pressed on the overflow button, so a popup of the action opens there
        else item.addActionListener(e -> perform(button.myAction, dataContext(this), myPlace,
                                                 new MouseEvent(myMore, MouseEvent.MOUSE_RELEASED, e.getWhen(), 0, 0, 0, 1, false)));
        item.setIcon(button.getIcon());
        item.setEnabled(button.isEnabled());
        menu.add(item);
      }
      return menu;
    }

    /** Lays the buttons out in a row; where they do not fit, those past the end give way to the overflow button. */
    private final class OverflowLayout implements LayoutManager {
      @Override
      public void addLayoutComponent(String name, Component component) {
      }

      @Override
      public void removeLayoutComponent(Component component) {
      }

      @Override
      public Dimension preferredLayoutSize(Container parent) {
        Insets insets = getInsets();
        int width = 0;
        int height = myMore.getPreferredSize().height;
        for (Component component : getComponents()) {
          if (component == myMore) continue;
          width += component.getPreferredSize().width;
          height = Math.max(height, component.getPreferredSize().height);
        }
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
      }

      @Override
      public Dimension minimumLayoutSize(Container parent) {
        Insets insets = getInsets();
        Dimension more = myMore.getPreferredSize();
        return new Dimension(more.width + insets.left + insets.right, preferredLayoutSize(parent).height);
      }

      @Override
      public void layoutContainer(Container parent) {
        Insets insets = getInsets();
        int height = getHeight() - insets.top - insets.bottom;
        boolean overflow = preferredLayoutSize(parent).width > getWidth();
        int end = getWidth() - insets.right - (overflow ? myMore.getPreferredSize().width : 0);
        int x = insets.left;
        for (Component component : getComponents()) {
          if (component == myMore) continue;
          int width = component.getPreferredSize().width;
          if (x + width > end) end = x;
          component.setBounds(x, insets.top, x < end ? width : 0, x < end ? height : 0);
          if (x < end) x += width;
        }
        myMore.setBounds(end, insets.top, overflow ? myMore.getPreferredSize().width : 0, overflow ? height : 0);
      }
    }

    @Override
    public void addNotify() {
      super.addNotify();
      refresh();
      myTimer.start();
    }

    @Override
    public void removeNotify() {
      myTimer.stop();
      super.removeNotify();
    }

    private void refresh() {
      DataContext dataContext = dataContext(this);
      List<AnAction> visible = new ArrayList<>();
      for (AnAction action : myActions) {
        if (action instanceof com.intellij.openapi.actionSystem.Separator) visible.add(action);
        else if (action instanceof ActionGroup group && !group.isPopup()) {
          if (ActionUi.update(group, dataContext, myPlace, null).getPresentation().isVisible()) visible.addAll(visibleChildren(group, dataContext, myPlace));
        }
        else if (ActionUi.update(action, dataContext, myPlace, null).getPresentation().isVisible()) visible.add(action);
      }
      if (!visible.equals(myShown)) {
        myShown = visible;
        removeAll();
        for (AnAction action : visible) {
          if (action instanceof com.intellij.openapi.actionSystem.Separator) addSeparator();
          else add(new ActionButton(action, myPlace));
        }
        if (getLayout() instanceof OverflowLayout) add(myMore);
        revalidate();
        repaint();
      }
      for (Component component : getComponents()) {
        if (component instanceof ActionButton button) {
          Presentation presentation = ActionUi.update(button.myAction, dataContext, myPlace, null).getPresentation();
          button.setText(presentation.getText());
          button.setIcon(presentation.getIcon());
          button.setToolTipText(presentation.getDescription());
          button.setEnabled(presentation.isEnabled());
        }
      }
    }
  }

  private static final class MoreButton extends JButton implements ActionButtonComponent {
    MoreButton() {
      super("\u00BB");
    }
  }

  private static final class ActionButton extends JButton implements ActionButtonComponent {
    private final AnAction myAction;

    ActionButton(AnAction action, String place) {
      myAction = action;
      setFocusable(false);
      addActionListener(e -> {
        if (action instanceof ActionGroup group) popupMenu(group, dataContext(this), place, false).show(this, 0, getHeight());
        else perform(action, dataContext(this), place, currentInputEvent());
      });
    }
  }
}
