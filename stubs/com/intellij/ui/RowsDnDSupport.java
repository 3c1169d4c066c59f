// Stand-in for the IDE host: moves rows of a tree, table or list by dragging them with the mouse.
package com.intellij.ui;

import com.intellij.util.ui.EditableModel;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public final class RowsDnDSupport {
  /** A model that decides where rows may be dropped (above, into or below a row). */
  public interface RefinedDropSupport {
    enum Position { ABOVE, INTO, BELOW }

    boolean isDropInto(JComponent component, int oldIndex, int newIndex);

    boolean canDrop(int oldIndex, int newIndex, Position position);

    void drop(int oldIndex, int newIndex, Position position);
  }

  public static void install(JComponent component, EditableModel model) {
    MouseAdapter adapter = new MouseAdapter() {
      private int myStart = -1;
      private boolean myDragging;
      private TreePath[] mySelection;

      @Override
      public void mousePressed(MouseEvent e) {
        myStart = rowAt(component, e.getPoint());
        myDragging = false;
        // Runs before the tree's own handler, which would narrow a multiple selection to the pressed row.
        mySelection = component instanceof JTree tree && tree.isRowSelected(myStart) ? tree.getSelectionPaths() : null;
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        if (myStart < 0) return;
        if (!myDragging && mySelection != null) ((JTree)component).setSelectionPaths(mySelection);
        myDragging = true;
        int target = rowAt(component, e.getPoint());
        boolean ok = target >= 0 && target != myStart && accepts(target, e.getPoint(), false);
        // The only drag feedback here is the hand cursor, and rows change once, on release; the
        // IDE's RowsDnDSupport works through its drag-and-drop manager and highlights the drop
        // target while dragging.
        component.setCursor(Cursor.getPredefinedCursor(ok ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        component.setCursor(Cursor.getDefaultCursor());
        int target = rowAt(component, e.getPoint());
        if (myDragging && target >= 0 && target != myStart) accepts(target, e.getPoint(), true);
        myStart = -1;
        myDragging = false;
      }

      private boolean accepts(int target, Point point, boolean drop) {
        if (model instanceof RefinedDropSupport refined) {
          Rectangle bounds = rowBounds(component, target);
          int y = point.y - bounds.y;
          RefinedDropSupport.Position position;
          if (refined.isDropInto(component, myStart, target)) {
            position = y < bounds.height / 4 ? RefinedDropSupport.Position.ABOVE
                       : y > bounds.height * 3 / 4 ? RefinedDropSupport.Position.BELOW : RefinedDropSupport.Position.INTO;
          }
          else {
            position = y < bounds.height / 2 ? RefinedDropSupport.Position.ABOVE : RefinedDropSupport.Position.BELOW;
          }
          if (!refined.canDrop(myStart, target, position)) return false;
          if (drop) refined.drop(myStart, target, position);
          return true;
        }
        if (!model.canExchangeRows(myStart, target)) return false;
        if (drop) model.exchangeRows(myStart, target);
        return true;
      }
    };
    MouseListener[] listeners = component.getMouseListeners();
    for (MouseListener listener : listeners) component.removeMouseListener(listener);
    component.addMouseListener(adapter);
    for (MouseListener listener : listeners) component.addMouseListener(listener);
    component.addMouseMotionListener(adapter);
  }

  private static int rowAt(JComponent component, Point point) {
    if (component instanceof JTree tree) return tree.getClosestRowForLocation(point.x, point.y);
    if (component instanceof JTable table) return table.rowAtPoint(point);
    return ((JList<?>)component).locationToIndex(point);
  }

  private static Rectangle rowBounds(JComponent component, int row) {
    if (component instanceof JTree tree) return tree.getRowBounds(row);
    if (component instanceof JTable table) return table.getCellRect(row, 0, true);
    return ((JList<?>)component).getCellBounds(row, row);
  }
}
