// Stand-in for the IDE host: puts a tree, table or list in a scroll pane with a toolbar of add/remove/edit/up/down and extra actions.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbarPosition;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.util.ui.EditableModel;
import com.intellij.util.ui.ItemRemovable;
import host.ActionUi;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.Border;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntBinaryOperator;

public final class ToolbarDecorator {
  private static final String PLACE = "ToolbarDecoratorToolbar";
  private final JComponent myComponent;
  private final Object myModel;
  private final List<AnAction> myExtraActions = new ArrayList<>();
  private ActionToolbarPosition myPosition = ActionToolbarPosition.TOP;
  private Border myPanelBorder;
  private boolean myAddEnabled = true;
  private boolean myRemoveEnabled = true;
  private boolean myUpEnabled = true;
  private boolean myDownEnabled = true;
  private boolean myForcedDnD;
  private AnActionButtonRunnable myAddAction;
  private AnActionButtonRunnable myRemoveAction;
  private AnActionButtonRunnable myEditAction;
  private Dimension myMinimumSize;
  private Dimension myPreferredSize;

  private ToolbarDecorator(JComponent component, Object model) {
    myComponent = component;
    myModel = model;
  }

  public static ToolbarDecorator createDecorator(JTable table) {
    return new ToolbarDecorator(table, table.getModel());
  }

  public static ToolbarDecorator createDecorator(JTree tree) {
    return new ToolbarDecorator(tree, tree.getModel());
  }

  public static ToolbarDecorator createDecorator(JList<?> list) {
    return new ToolbarDecorator(list, list.getModel());
  }

  public ToolbarDecorator setToolbarPosition(ActionToolbarPosition position) { myPosition = position; return this; }
  public ToolbarDecorator setPanelBorder(Border border) { myPanelBorder = border; return this; }
  public ToolbarDecorator addExtraAction(AnAction action) { myExtraActions.add(action); return this; }
  public ToolbarDecorator disableAddAction() { myAddEnabled = false; return this; }
  public ToolbarDecorator disableRemoveAction() { myRemoveEnabled = false; return this; }
  public ToolbarDecorator disableUpAction() { myUpEnabled = false; return this; }
  public ToolbarDecorator disableDownAction() { myDownEnabled = false; return this; }
  public ToolbarDecorator disableUpDownActions() { return disableUpAction().disableDownAction(); }
  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) { myAddAction = action; return this; }
  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) { myRemoveAction = action; return this; }
  public ToolbarDecorator setEditAction(AnActionButtonRunnable action) { myEditAction = action; return this; }
  public ToolbarDecorator setMinimumSize(Dimension size) { myMinimumSize = size; return this; }
  public ToolbarDecorator setPreferredSize(Dimension size) { myPreferredSize = size; return this; }
  public ToolbarDecorator setForcedDnD() { myForcedDnD = true; return this; }

  public JPanel createPanel() {
    List<AnAction> actions = new ArrayList<>();
    EditableModel editable = myModel instanceof EditableModel model ? model : null;
    if (myAddEnabled && (myAddAction != null || editable != null)) {
      // The default add here only appends a row and selects the last one; it starts no cell
      // editing, unlike the IDE's table decorator, which puts the new row into edit mode.
      actions.add(new Button("Add", 0, myAddAction != null ? myAddAction : b -> {
        editable.addRow();
        int last = rowCount() - 1;
        if (last >= 0) select(new int[]{last});
      }));
    }
    if (myRemoveEnabled && (myRemoveAction != null || myModel instanceof ItemRemovable)) {
      // The default remove here leaves nothing selected afterwards, whereas the IDE moves the
      // selection to a neighbouring row.
      actions.add(new Button("Remove", 1, myRemoveAction != null ? myRemoveAction : b -> {
        if (myComponent instanceof JTable table && table.isEditing()) table.getCellEditor().stopCellEditing();
        int[] rows = selectedRows();
        for (int i = rows.length - 1; i >= 0; i--) ((ItemRemovable)myModel).removeRow(rows[i]);
      }));
    }
    if (myEditAction != null) actions.add(new Button("Edit", 1, myEditAction));
    if (myUpEnabled && editable != null) actions.add(new MoveButton("Move Up", editable, (row, count) -> row - 1));
    if (myDownEnabled && editable != null) actions.add(new MoveButton("Move Down", editable, (row, count) -> row + 1));
    actions.addAll(myExtraActions);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(myComponent), BorderLayout.CENTER);
    if (!actions.isEmpty()) {
      boolean horizontal = myPosition == ActionToolbarPosition.TOP || myPosition == ActionToolbarPosition.BOTTOM;
      panel.add(ActionUi.toolbar(actions, PLACE, horizontal), switch (myPosition) {
        case TOP -> BorderLayout.NORTH;
        case BOTTOM -> BorderLayout.SOUTH;
        case LEFT -> BorderLayout.WEST;
        case RIGHT -> BorderLayout.EAST;
      });
    }
    if (myPanelBorder != null) panel.setBorder(myPanelBorder);
    if (myMinimumSize != null) panel.setMinimumSize(myMinimumSize);
    if (myPreferredSize != null) panel.setPreferredSize(myPreferredSize);
    if (myForcedDnD && editable != null) RowsDnDSupport.install(myComponent, editable);
    registerShortcuts(actions, panel);
    return panel;
  }

  private static void registerShortcuts(List<AnAction> actions, JComponent panel) {
    for (AnAction action : actions) {
      ActionUi.registerShortcuts(action, panel, PLACE);
      if (action instanceof ActionGroup group) registerShortcuts(Arrays.asList(group.getChildren(null)), panel);
    }
  }

  private int rowCount() {
    if (myComponent instanceof JTable table) return table.getRowCount();
    if (myComponent instanceof JTree tree) return tree.getRowCount();
    return ((JList<?>)myComponent).getModel().getSize();
  }

  private int[] selectedRows() {
    int[] rows;
    if (myComponent instanceof JTable table) {
      rows = Arrays.stream(table.getSelectedRows()).map(table::convertRowIndexToModel).toArray();
    }
    else if (myComponent instanceof JTree tree) rows = tree.getSelectionRows() == null ? new int[0] : tree.getSelectionRows();
    else rows = ((JList<?>)myComponent).getSelectedIndices();
    Arrays.sort(rows);
    return rows;
  }

  private void select(int[] rows) {
    if (myComponent instanceof JTable table) {
      table.clearSelection();
      for (int row : rows) table.addRowSelectionInterval(row, row);
    }
    else if (myComponent instanceof JTree tree) tree.setSelectionRows(rows);
    else ((JList<?>)myComponent).setSelectedIndices(rows);
  }

  private class Button extends AnActionButton {
    private final int myMinSelection;
    private final AnActionButtonRunnable myRunnable;

    Button(String text, int minSelection, AnActionButtonRunnable runnable) {
      super(text);
      myMinSelection = minSelection;
      myRunnable = runnable;
      setContextComponent(myComponent);
    }

    @Override
    public void update(AnActionEvent e) {
      e.getPresentation().setEnabled(selectedRows().length >= myMinSelection);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      setInvokedFrom(e.getInputEvent() != null ? e.getInputEvent().getComponent() : null);
      myRunnable.run(this);
    }
  }

  private class MoveButton extends AnActionButton {
    private final EditableModel myModel;
    private final IntBinaryOperator myTarget;

    MoveButton(String text, EditableModel model, IntBinaryOperator target) {
      super(text);
      myModel = model;
      myTarget = target;
    }

    @Override
    public void update(AnActionEvent e) {
      int[] rows = selectedRows();
      boolean enabled = rows.length > 0;
      for (int row : rows) {
        int target = myTarget.applyAsInt(row, rowCount());
        enabled &= target >= 0 && target < rowCount() && myModel.canExchangeRows(row, target);
      }
      e.getPresentation().setEnabled(enabled);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      int[] rows = selectedRows();
      boolean up = rows.length > 0 && myTarget.applyAsInt(rows[0], rowCount()) < rows[0];
      int[] moved = new int[rows.length];
      for (int i = 0; i < rows.length; i++) {
        int index = up ? i : rows.length - 1 - i;
        moved[index] = myTarget.applyAsInt(rows[index], rowCount());
        myModel.exchangeRows(rows[index], moved[index]);
      }
      select(moved);
    }
  }
}
