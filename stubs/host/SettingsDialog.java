// Stand-in for the IDE host: the settings window listing the project configurables of plugin.xml.
package host;

import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds a modal settings window from the com.intellij.projectConfigurable extensions of
 * plugin.xml, showing a composite's child pages below it and a search box that matches page names
 * and the texts of contributed searchable options; OK and Apply call apply on each page opened so
 * far whose isModified is true, then save the service states. Only project configurables are read
 * here, whereas the IntelliJ Platform settings dialog also lists application configurables.
 */
public final class SettingsDialog {
  /** A settings page from plugin.xml, with its parent's id for indentation. */
  private record Page(String id, String parentId, Configurable configurable) {
    String name() {
      return configurable.getDisplayName();
    }
  }

  private final List<Page> pages = new ArrayList<>();
  private final Map<Page, JComponent> created = new LinkedHashMap<>();
  private final JPanel content = new JPanel(new BorderLayout());
  private final DefaultListModel<Page> listModel = new DefaultListModel<>();
  private final JList<Page> list = new JList<>(listModel);
  private final List<SearchableOptionProcessor.Option> options = new ArrayList<>();
  private final HostProject project;

  private SettingsDialog(Project project) {
    this.project = (HostProject) project;
    ServiceContainer container = ((HostProject) project).getServiceContainer();
    for (PluginXml.Extension extension : PluginXml.get().getExtensions("com.intellij.projectConfigurable")) {
      String className = extension.get("instance");
      try {
        Configurable configurable = (Configurable) container.instantiate(Class.forName(className));
        String id = configurable instanceof SearchableConfigurable || extension.get("id") == null ? idOf(configurable) : extension.get("id");
        addPage(id, extension.get("parentId"), configurable);
      }
      catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
    SearchableOptionProcessor processor = new SearchableOptionProcessor();
    for (SearchableOptionContributor contributor : SearchableOptionContributor.EP_NAME.getExtensionList()) contributor.processOptions(processor);
    options.addAll(processor.getOptions());
  }

  /** Adds the page and, for a composite page, its child pages below it. */
  private void addPage(String id, String parentId, Configurable configurable) {
    pages.add(new Page(id, parentId, configurable));
    if (configurable instanceof Configurable.Composite composite) {
      for (Configurable child : composite.getConfigurables()) addPage(idOf(child), id, child);
    }
  }

  private static String idOf(Configurable configurable) {
    return configurable instanceof SearchableConfigurable s ? s.getId() : configurable.getClass().getName();
  }

  public static void show(Project project, String nameToSelect) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println("Settings cannot be shown without a display: " + nameToSelect);
      return;
    }
    new SettingsDialog(project).showDialog(nameToSelect);
  }

  private void showDialog(String nameToSelect) {
    Window owner = javax.swing.FocusManager.getCurrentManager().getActiveWindow();
    JDialog dialog = new JDialog(owner, "Settings", java.awt.Dialog.ModalityType.APPLICATION_MODAL);
    JTextField search = new JTextField();
    search.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        filter(search.getText());
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        filter(search.getText());
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        filter(search.getText());
      }
    });
    list.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
        Page page = (Page) value;
        super.getListCellRendererComponent(l, page.name(), index, selected, focus);
        setBorder(BorderFactory.createEmptyBorder(2, 4 + 14 * depth(page), 2, 4));
        return this;
      }
    });
    list.addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) select(list.getSelectedValue());
    });
    filter("");
    JPanel left = new JPanel(new BorderLayout(0, 4));
    left.add(search, BorderLayout.NORTH);
    left.add(new JScrollPane(list), BorderLayout.CENTER);
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, content);
    split.setDividerLocation(220);

    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    JButton apply = new JButton("Apply");
    ok.addActionListener(e -> {
      if (applyAll()) dialog.dispose();
    });
    cancel.addActionListener(e -> dialog.dispose());
    apply.addActionListener(e -> applyAll());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    buttons.add(apply);

    dialog.getContentPane().add(split, BorderLayout.CENTER);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.getRootPane().setDefaultButton(ok);
    for (Page page : pages) {
      if (page.name().equals(nameToSelect) || page.id().equals(nameToSelect)) list.setSelectedValue(page, true);
    }
    if (list.isSelectionEmpty() && !listModel.isEmpty()) list.setSelectedIndex(0);
    dialog.setSize(1000, 700);
    dialog.setLocationRelativeTo(owner);
    dialog.setVisible(true);
    for (Page page : created.keySet()) page.configurable().disposeUIResources();
  }

  private int depth(Page page) {
    int depth = 0;
    Set<String> seen = new HashSet<>();
    for (String parent = page.parentId(); parent != null && seen.add(parent); depth++) {
      String current = parent;
      parent = pages.stream().filter(p -> p.id().equals(current)).findFirst().map(Page::parentId).orElse(null);
    }
    return depth;
  }

  private void filter(String text) {
    String query = text.trim().toLowerCase(Locale.ROOT);
    Set<String> hits = new HashSet<>();
    for (SearchableOptionProcessor.Option option : options) {
      if (option.text().toLowerCase(Locale.ROOT).contains(query)) hits.add(option.configurableId());
    }
    Page selected = list.getSelectedValue();
    listModel.clear();
    for (Page page : pages) {
      if (query.isEmpty() || page.name().toLowerCase(Locale.ROOT).contains(query) || hits.contains(page.id())) listModel.addElement(page);
    }
    if (selected != null && listModel.contains(selected)) list.setSelectedValue(selected, true);
  }

  private void select(Page page) {
    content.removeAll();
    if (page != null) {
      JComponent component = created.get(page);
      if (component == null) {
        component = page.configurable().createComponent();
        page.configurable().reset();
        created.put(page, component);
      }
      JLabel title = new JLabel(page.name());
      title.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      title.setFont(title.getFont().deriveFont(java.awt.Font.BOLD));
      content.add(title, BorderLayout.NORTH);
      if (component != null) content.add(new JScrollPane(component), BorderLayout.CENTER);
    }
    content.revalidate();
    content.repaint();
  }

  private boolean applyAll() {
    for (Page page : created.keySet()) {
      try {
        if (page.configurable().isModified()) page.configurable().apply();
      }
      catch (ConfigurationException e) {
        list.setSelectedValue(page, true);
        JOptionPane.showMessageDialog(content, e.getMessage(), page.name(), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    project.getServiceContainer().saveStates();
    return true;
  }
}
