// Stand-in for the IDE host: the window that opens a project folder and offers the plug-in's actions, settings and a plain editor.
package host;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.ide.IdeView;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.PsiReferenceRegistry;
import com.intellij.util.PsiNavigateUtil;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Opens a folder in a window with a file tree, structure view, editor tabs and a notification
 * list. Root supplies the actions' context: the tree's file when the tree has focus or no editor
 * is open, otherwise the editor's file and the element at the caret. Menus refill each time they
 * open, after committing documents. Completion, go to declaration and quick fixes work on the
 * references PsiReferenceRegistry finds at the caret. Leaving the window saves documents,
 * returning reloads the tree and keeps expanded folders, and closing saves service states,
 * disposes the project and exits.
 */
public final class Launcher {
  private static final Set<String> SKIPPED_DIRS = Set.of(".git", ".idea", "target", "build", "out", "node_modules");

  private final HostProject project;
  private final JFrame frame;
  private final JTree tree = new JTree();
  private final StructureView structure;
  private final JTabbedPane tabs = new JTabbedPane();
  private final JPanel notifications = new JPanel();
  private final List<VirtualFile> tabFiles = new ArrayList<>();
  private boolean treeFocused;

  /** Opens the project folder given as the argument (the current folder when none is given). */
  public static void main(String[] args) {
    Path dir = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
    // plain fonts, as the IDE's look and feel has, not the default look and feel's bold ones
    javax.swing.UIManager.put("swing.boldMetal", Boolean.FALSE);
    SwingUtilities.invokeLater(() -> new Launcher(HostProject.open(dir)).frame.setVisible(true));
  }

  private Launcher(HostProject project) {
    this.project = project;
    structure = new StructureView(project, () -> treeFocused = true);
    frame = new JFrame(project.getName() + " - " + project.getBasePath());
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowDeactivated(WindowEvent e) {
        FileDocumentManager.getInstance().saveAllDocuments();
      }

      @Override
      public void windowActivated(WindowEvent e) {
        refreshTree();
      }

      @Override
      public void windowClosed(WindowEvent e) {
        saveAll();
        project.dispose();
        System.exit(0);
      }
    });

    tree.setRootVisible(true);
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        VirtualFile file = selectedTreeFile();
        if (e.getClickCount() == 2 && file != null && !file.isDirectory()) FileEditorManager.getInstance(project).openFile(file, true);
      }

      @Override
      public void mousePressed(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path != null) tree.setSelectionPath(path);
        JPopupMenu menu = new JPopupMenu();
        menu.add(groupMenu("New", "NewGroup", "ProjectViewPopup"));
        menu.show(tree, e.getX(), e.getY());
      }
    });
    tree.addFocusListener(new java.awt.event.FocusAdapter() {
      @Override
      public void focusGained(java.awt.event.FocusEvent e) {
        treeFocused = true;
      }
    });
    refreshTree();

    tabs.addChangeListener(e -> {
      int index = tabs.getSelectedIndex();
      if (index >= 0) FileEditorManager.getInstance(project).setSelectedFile(tabFiles.get(index));
    });
    FileEditorManager.getInstance(project).addOpenListener(this::showEditor);

    notifications.setLayout(new BoxLayout(notifications, BoxLayout.Y_AXIS));
    Notification.addListener((p, notification) -> SwingUtilities.invokeLater(() -> addNotification(notification)));
    JScrollPane notificationScroll = new JScrollPane(notifications);
    notificationScroll.setBorder(BorderFactory.createTitledBorder("Notifications"));
    notificationScroll.setPreferredSize(new Dimension(100, 110));

    JTabbedPane views = new JTabbedPane();
    views.addTab("Project", new JScrollPane(tree));
    views.addTab("Structure", structure);
    JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, views, tabs);
    main.setDividerLocation(300);
    Root root = new Root();
    root.add(main, BorderLayout.CENTER);
    root.add(notificationScroll, BorderLayout.SOUTH);
    frame.setContentPane(root);
    frame.setJMenuBar(menuBar());
    frame.setSize(1300, 850);
    frame.setLocationByPlatform(true);
  }

  /** Gives the plug-in's actions their context: project, module, file, editor, element and directory. */
  private final class Root extends JPanel implements UiDataProvider {
    Root() {
      super(new BorderLayout());
    }

    @Override
    public void uiDataSnapshot(DataSink sink) {
      Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
      VirtualFile file = treeFocused || editor == null ? selectedTreeFile() : editor.getVirtualFile();
      PsiManager psiManager = PsiManager.getInstance(project);
      PsiFile psiFile = file == null || file.isDirectory() ? null : psiManager.findFile(file);
      VirtualFile dirFile = file == null ? null : file.isDirectory() ? file : file.getParent();
      PsiDirectory dir = dirFile == null ? null : psiManager.findDirectory(dirFile);
      sink.set(CommonDataKeys.PROJECT, project);
      sink.set(PlatformDataKeys.MODULE, project.getModule());
      sink.set(CommonDataKeys.VIRTUAL_FILE, file);
      sink.set(CommonDataKeys.PSI_FILE, psiFile);
      if (!treeFocused) sink.set(CommonDataKeys.EDITOR, editor);
      PsiElement element = !treeFocused && editor != null && psiFile != null ? psiFile.findElementAt(editor.getCaretModel().getOffset())
                           : psiFile != null ? psiFile : dir;
      sink.set(CommonDataKeys.PSI_ELEMENT, element);
      if (dir != null) sink.set(LangDataKeys.IDE_VIEW, (IdeView) () -> new PsiDirectory[]{dir});
    }
  }

  private JMenuBar menuBar() {
    JMenuBar bar = new JMenuBar();
    JMenu file = new JMenu("File");
    file.add(item("Settings...", "ctrl alt S", () -> ShowSettingsUtil.getInstance().showSettingsDialog(project, "")));
    file.add(item("Save All", "ctrl S", this::saveAll));
    file.add(item("Reload Files", "F5", this::refreshTree));
    file.addSeparator();
    file.add(item("Exit", null, frame::dispose));
    bar.add(file);
    bar.add(groupMenu("New", "NewGroup", "MainMenu"));
    bar.add(groupMenu("Liquibase", "LiquibaseGroup", "MainMenu"));
    JMenu code = new JMenu("Code");
    code.add(item("Complete", "ctrl SPACE", this::complete));
    code.add(item("Go to Declaration", "ctrl B", this::gotoDeclaration));
    code.add(item("Generate...", "alt INSERT", this::generate));
    code.add(item("Show Quick Fixes", "alt ENTER", this::quickFixes));
    bar.add(code);
    JMenu all = new JMenu("Actions");
    all.addMenuListener(new MenuFiller(project, all, menu -> {
      ActionManager manager = ActionManager.getInstance();
      for (String id : manager.getActionIdList("")) {
        AnAction action = manager.getAction(id);
        if (action instanceof ActionGroup) continue;
        JMenuItem item = new JMenuItem(action.getTemplatePresentation().getText() + "  (" + id + ")");
        item.addActionListener(e -> perform(action, "GoToAction"));
        menu.add(item);
      }
    }));
    bar.add(all);
    return bar;
  }

  private void saveAll() {
    FileDocumentManager.getInstance().saveAllDocuments();
    project.getServiceContainer().saveStates();
  }

  private JMenu groupMenu(String title, String groupId, String place) {
    JMenu menu = new JMenu(title);
    menu.addMenuListener(new MenuFiller(project, menu, m -> {
      if (ActionManager.getInstance().getAction(groupId) instanceof ActionGroup group) {
        host.ActionUi.fillMenu(m, group, dataContext(), place, false);
      }
    }));
    return menu;
  }

  /** Fills a menu with current entries each time it opens, after the PSI has taken in the edited texts. */
  private record MenuFiller(HostProject project, JMenu menu, Consumer<JMenu> filler) implements MenuListener {
    @Override
    public void menuSelected(MenuEvent e) {
      PsiDocumentManager.getInstance(project).commitAllDocuments();
      menu.removeAll();
      filler.accept(menu);
      if (menu.getItemCount() == 0) {
        JMenuItem empty = new JMenuItem("(nothing here)");
        empty.setEnabled(false);
        menu.add(empty);
      }
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }
  }

  private JMenuItem item(String text, String keyStroke, Runnable action) {
    JMenuItem item = new JMenuItem(new AbstractAction(text) {
      @Override
      public void actionPerformed(ActionEvent e) {
        action.run();
      }
    });
    if (keyStroke != null) item.setAccelerator(KeyStroke.getKeyStroke(keyStroke));
    return item;
  }

  private DataContext dataContext() {
    return host.ActionUi.dataContext(frame.getContentPane());
  }

  private void perform(AnAction action, String place) {
    host.ActionUi.perform(action, dataContext(), place, host.ActionUi.currentInputEvent());
  }

  private void refreshTree() {
    VirtualFile root = LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
    List<TreePath> expanded = new ArrayList<>();
    for (int row = 0; row < tree.getRowCount(); row++) {
      if (tree.isExpanded(row)) expanded.add(tree.getPathForRow(row));
    }
    tree.setModel(new DefaultTreeModel(node(root)));
    for (TreePath path : expanded) {
      TreePath same = find((DefaultMutableTreeNode) tree.getModel().getRoot(), path);
      if (same != null) tree.expandPath(same);
    }
    PsiManager.getInstance(project).reloadChangedFiles();
    structure.refresh();
  }

  private static TreePath find(DefaultMutableTreeNode node, TreePath old) {
    TreePath path = new TreePath(node);
    for (int i = 1; i < old.getPathCount(); i++) {
      Object wanted = ((DefaultMutableTreeNode) old.getPathComponent(i)).getUserObject();
      DefaultMutableTreeNode next = null;
      for (int c = 0; c < node.getChildCount(); c++) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(c);
        if (child.getUserObject().equals(wanted)) next = child;
      }
      if (next == null) return null;
      node = next;
      path = path.pathByAddingChild(node);
    }
    return path;
  }

  private static DefaultMutableTreeNode node(VirtualFile file) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new FileItem(file));
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        if (!child.isDirectory() || !SKIPPED_DIRS.contains(child.getName())) node.add(node(child));
      }
    }
    return node;
  }

  /** A tree entry showing a file by name. */
  private record FileItem(VirtualFile file) {
    @Override
    public String toString() {
      return file.getName();
    }
  }

  private VirtualFile selectedTreeFile() {
    TreePath path = tree.isShowing() ? tree.getSelectionPath() : null;
    return path == null ? null : ((FileItem) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).file();
  }

  private void showEditor(TextEditor editor) {
    SwingUtilities.invokeLater(() -> {
      int index = tabFiles.indexOf(editor.getFile());
      if (index < 0) {
        tabFiles.add(editor.getFile());
        tabs.addTab(editor.getFile().getName(), editor.getComponent());
        index = tabFiles.size() - 1;
        JComponent content = editor.getEditor().getContentComponent();
        content.addFocusListener(new java.awt.event.FocusAdapter() {
          @Override
          public void focusGained(java.awt.event.FocusEvent e) {
            treeFocused = false;
          }
        });
        content.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 1 && e.isControlDown()) gotoDeclaration();
          }
        });
      }
      tabs.setSelectedIndex(index);
      treeFocused = false;
      editor.getEditor().getContentComponent().requestFocusInWindow();
    });
  }

  private void addNotification(Notification notification) {
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
    String title = notification.getTitle() == null || notification.getTitle().isEmpty() ? "" : "<b>" + notification.getTitle() + "</b> ";
    row.add(new JLabel("<html>[" + notification.getType() + "] " + title + notification.getContent() + "</html>"));
    for (NotificationAction action : notification.getActions()) {
      JButton button = new JButton(action.getTemplatePresentation().getText());
      button.addActionListener(e -> {
        AnActionEvent event = new AnActionEvent(dataContext(), action.getTemplatePresentation().clone(), "Notification", null);
        action.perform(event, notification);
        if (notification.isExpired()) notifications.remove(row);
        notifications.revalidate();
        notifications.repaint();
      });
      row.add(button);
    }
    JButton close = new JButton("x");
    close.addActionListener(e -> {
      notifications.remove(row);
      notifications.revalidate();
      notifications.repaint();
    });
    row.add(close);
    notifications.add(row, 0);
    notifications.add(Box.createVerticalGlue());
    notifications.revalidate();
  }

  private List<PsiReference> referencesAtCaret(Editor editor) {
    Document document = editor.getDocument();
    PsiDocumentManager.getInstance(project).commitDocument(document);
    PsiFile file = PsiManager.getInstance(project).findFile(editor.getVirtualFile());
    return file == null ? List.of() : PsiReferenceRegistry.findReferencesAt(file, editor.getCaretModel().getOffset());
  }

  private void gotoDeclaration() {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    if (editor == null) return;
    for (PsiReference reference : referencesAtCaret(editor)) {
      PsiElement target = reference.resolve();
      if (target != null) {
        PsiNavigateUtil.navigate(target);
        return;
      }
    }
    List<PsiReference> references = referencesAtCaret(editor);
    if (!references.isEmpty()) message(PsiReferenceRegistry.getUnresolvedMessage(references.get(0)));
  }

  private void complete() {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    if (editor == null) return;
    List<PsiReference> references = referencesAtCaret(editor);
    if (references.isEmpty()) return;
    PsiReference reference = references.get(0);
    int caret = editor.getCaretModel().getOffset();
    TextRange range = reference.getRangeInElement().shiftRight(reference.getElement().getTextRange().getStartOffset());
    String prefix = editor.getDocument().getText().substring(range.getStartOffset(), Math.min(caret, range.getEndOffset()));
    JPopupMenu popup = new JPopupMenu();
    for (LookupElement variant : PsiReferenceRegistry.getVariants(reference)) {
      String text = variant.getLookupString();
      boolean matches = variant.isCaseSensitive() ? text.startsWith(prefix) : text.toLowerCase().startsWith(prefix.toLowerCase());
      if (!matches || popup.getComponentCount() >= 200) continue;
      JMenuItem item = new JMenuItem(variant.toString());
      item.addActionListener(e -> {
        editor.getDocument().replaceString(range.getStartOffset(), Math.min(caret, range.getEndOffset()), text);
        editor.getCaretModel().moveToOffset(range.getStartOffset() + text.length());
      });
      popup.add(item);
    }
    if (popup.getComponentCount() == 0) {
      message("No suggestions");
      return;
    }
    showAtCaret(popup, editor);
  }

  /** Lists the quick fixes of the references at the caret; choosing one applies it. */
  private void quickFixes() {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    if (editor == null) return;
    JPopupMenu popup = new JPopupMenu();
    for (PsiReference reference : referencesAtCaret(editor)) {
      for (LocalQuickFix fix : PsiReferenceRegistry.getQuickFixes(reference)) {
        JMenuItem item = new JMenuItem(fix.getName());
        item.addActionListener(e -> PsiReferenceRegistry.applyFix(fix, reference));
        popup.add(item);
      }
    }
    if (popup.getComponentCount() == 0) {
      message("No quick fixes here");
      return;
    }
    showAtCaret(popup, editor);
  }

  private void generate() {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    if (editor == null || !(ActionManager.getInstance().getAction("GenerateGroup") instanceof ActionGroup group)) return;
    treeFocused = false;
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    JPopupMenu popup = host.ActionUi.popupMenu(group, dataContext(), "EditorPopup", true);
    if (popup.getComponentCount() == 0) {
      message("Nothing to generate here");
      return;
    }
    showAtCaret(popup, editor);
  }

  private static void showAtCaret(JPopupMenu popup, Editor editor) {
    JComponent content = editor.getContentComponent();
    Rectangle at = new Rectangle(0, 0, 0, 0);
    try {
      at = ((javax.swing.text.JTextComponent) content).modelToView2D(editor.getCaretModel().getOffset()).getBounds();
    }
    catch (BadLocationException | ClassCastException ignored) {
    }
    popup.show(content, at.x, at.y + at.height);
  }

  private void message(String text) {
    JOptionPane.showMessageDialog(frame, text);
  }
}
