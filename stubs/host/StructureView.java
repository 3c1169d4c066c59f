// Stand-in for the IDE host: the JPA structure view, a tree from the project's ORM root whose children come from the
// logical structure providers of plugin.xml, with the plug-in's Liquibase actions on the selected node.
package host;

import com.intellij.ide.TypePresentationService;
import com.intellij.ide.structureView.logical.LogicalStructureElementsProvider;
import com.intellij.ide.structureView.logical.model.LogicalContainer;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.jpa.jpb.model.action.StructureKeys;
import com.intellij.jpa.jpb.model.orm.toolwindow.logical.OrmRootLogicalModel;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shows a tree that each refresh rebuilds in full from OrmRootLogicalModel, taking the children of
 * each element from LogicalContainer.getElements and from the LogicalStructureElementsProvider
 * instances found for it; the LiquibaseGroup actions sit on a toolbar and a right-click popup, the
 * selected node is handed out under StructureKeys.STRUCTURE_NODE, and a double-click opens the
 * node's file.
 */
public final class StructureView extends JPanel implements UiDataProvider {
  private static final String PLACE = "JpaStructureToolBar";

  private final HostProject project;
  private final JTree tree = new JTree();

  /** @param onFocus runs when the tree gains the focus */
  public StructureView(HostProject project, Runnable onFocus) {
    super(new BorderLayout());
    this.project = project;
    ActionGroup group = (ActionGroup) ActionManager.getInstance().getAction("LiquibaseGroup");
    tree.setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
        super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
        Object element = value instanceof DefaultMutableTreeNode n && n.getUserObject() instanceof Node node ? node.element : null;
        Icon icon = element == null ? null : TypePresentationService.getService().getIcon(element);
        if (icon != null) setIcon(icon);
        return this;
      }
    });
    tree.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        onFocus.run();
      }
    });
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        Node node = selected();
        PsiFile file = node == null ? null : fileOf(node.element);
        if (e.getClickCount() == 2 && file != null) FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), true);
      }

      @Override
      public void mousePressed(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path != null) tree.setSelectionPath(path);
        ActionUi.popupMenu(group, ActionUi.dataContext(tree), PLACE, false).show(tree, e.getX(), e.getY());
      }
    });
    add(ActionUi.toolbar(List.of(group), PLACE, true), BorderLayout.NORTH);
    add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  /** Builds the tree anew, all expanded, keeping the selected element selected. */
  public void refresh() {
    Node old = selected();
    tree.setModel(new DefaultTreeModel(node(null, new OrmRootLogicalModel(project))));
    for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
    for (int row = 0; old != null && row < tree.getRowCount(); row++) {
      if (Objects.equals(((Node) ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject()).element, old.element)) {
        tree.setSelectionRow(row);
      }
    }
  }

  private static DefaultMutableTreeNode node(Node parent, Object element) {
    Node descriptor = new Node(parent, element);
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(descriptor);
    List<Object> children = new ArrayList<>();
    if (element instanceof LogicalContainer<?> container) children.addAll(container.getElements());
    for (LogicalStructureElementsProvider<Object, Object> provider : LogicalStructureElementsProvider.getProviders(element)) {
      children.addAll(provider.getElements(element));
    }
    for (Object child : children) node.add(node(descriptor, child));
    return node;
  }

  private Node selected() {
    TreePath path = tree.getSelectionPath();
    return path == null ? null : (Node) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
  }

  @Override
  public void uiDataSnapshot(DataSink sink) {
    sink.set(StructureKeys.STRUCTURE_NODE, selected());
  }

  /** The file an element stands for: the element itself, or the file one of its properties holds. */
  private static PsiFile fileOf(Object element) {
    if (element instanceof PsiFile file) return file;
    for (Method method : element.getClass().getMethods()) {
      if (method.getParameterCount() == 0 && method.getName().startsWith("get") && PsiFile.class.isAssignableFrom(method.getReturnType())) {
        try {
          return (PsiFile) method.invoke(element);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return null;
  }

  /** A node of the view: an element, named by its presentation or its file, and the node above it. */
  private static final class Node extends NodeDescriptor<Object> {
    private final Object element;

    Node(Node parent, Object element) {
      super(parent);
      this.element = element;
    }

    @Override
    public Object getElement() {
      return element;
    }

    @Override
    public String toString() {
      String name = TypePresentationService.getService().getObjectName(element);
      PsiFile file = name == null ? fileOf(element) : null;
      return name != null ? name : file != null ? file.getName() : element.toString();
    }
  }
}
