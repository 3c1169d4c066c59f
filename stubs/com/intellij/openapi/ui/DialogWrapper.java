// Stand-in for the IDE host: a modal dialog with a centre panel, OK/Cancel buttons, validation text and exit codes.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final int NEXT_USER_EXIT_CODE = 2;
  public static final String DEFAULT_ACTION = "DefaultAction";

  private final Project myProject;
  private final Disposable myDisposable = Disposer.newDisposable();
  private final JRootPane myRootPane = new JRootPane();
  private final JPanel myContentPanel = new ContentPanel();
  private final JLabel myErrorLabel = new JLabel();
  protected final Action myOKAction = new OkAction();
  protected final Action myCancelAction = new CancelAction();
  private final Action myHelpAction = new HelpAction();
  private String myTitle = "";
  private boolean myResizable = true;
  private int myExitCode = CANCEL_EXIT_CODE;
  private JDialog myDialog;
  private boolean myDisposed;
  private static Consumer<DialogWrapper> ourHeadlessAnswerer = DialogWrapper::doCancelAction;

  /**
   * Where no window can open (a headless run), {@link #show()} hands the dialog to this answerer,
   * which plays the user; a dialog it leaves open is cancelled.
   */
  public static void setHeadlessAnswerer(Consumer<DialogWrapper> answerer) {
    ourHeadlessAnswerer = answerer;
  }

  protected DialogWrapper(Project project) {
    this(project, true);
  }

  /**
   * canBeParent is ignored here, while in the IDE it decides whether this dialog may own other
   * windows.
   */
  protected DialogWrapper(Project project, boolean canBeParent) {
    myProject = project;
  }

  protected DialogWrapper(boolean canBeParent) {
    this(null, canBeParent);
  }

  protected abstract JComponent createCenterPanel();

  /** Builds the content: the centre panel, the error text and the buttons of {@link #createActions()}. */
  protected void init() {
    myContentPanel.removeAll();
    myContentPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    JComponent center = createCenterPanel();
    if (center != null) myContentPanel.add(center, BorderLayout.CENTER);
    JPanel south = new JPanel(new BorderLayout());
    myErrorLabel.setForeground(Color.RED);
    myErrorLabel.setVisible(false);
    south.add(myErrorLabel, BorderLayout.NORTH);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : createActions()) {
      JButton button = new JButton(action);
      buttons.add(button);
      if (Boolean.TRUE.equals(action.getValue(DEFAULT_ACTION))) myRootPane.setDefaultButton(button);
    }
    south.add(buttons, BorderLayout.SOUTH);
    myContentPanel.add(south, BorderLayout.SOUTH);
    myRootPane.setContentPane(myContentPanel);
    myRootPane.registerKeyboardAction(e -> doCancelAction(), KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  protected Action[] createActions() {
    return getHelpId() == null ? new Action[]{getOKAction(), getCancelAction()}
                               : new Action[]{getOKAction(), getCancelAction(), getHelpAction()};
  }

  protected ValidationInfo doValidate() {
    return null;
  }

  public void doOKAction() {
    if (getOKAction().isEnabled()) close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  /**
   * Does nothing here, while the IDE's default opens help for getHelpId.
   */
  protected void doHelpAction() {
  }

  protected String getHelpId() {
    return null;
  }

  /**
   * Nothing here reads this key, so no size or place is kept between showings, unlike the IDE,
   * which stores them under it.
   */
  protected String getDimensionServiceKey() {
    return null;
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public void show() {
    if (GraphicsEnvironment.isHeadless()) {
      ourHeadlessAnswerer.accept(this);
      if (!myDisposed) close(CANCEL_EXIT_CODE);
      return;
    }
    Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    myDialog = new JDialog(owner, myTitle, java.awt.Dialog.ModalityType.APPLICATION_MODAL) {
      @Override
      protected JRootPane createRootPane() {
        return myRootPane;
      }
    };
    myDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    myDialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancelAction();
      }

      @Override
      public void windowOpened(WindowEvent e) {
        JComponent focused = getPreferredFocusedComponent();
        if (focused != null) focused.requestFocusInWindow();
      }
    });
    myDialog.setResizable(myResizable);
    myDialog.pack();
    myDialog.setLocationRelativeTo(owner);
    myDialog.setVisible(true);
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (myDialog != null) myDialog.dispose();
    if (!myDisposed) {
      myDisposed = true;
      dispose();
    }
  }

  protected void dispose() {
    Disposer.dispose(myDisposable);
  }

  public int getExitCode() {
    return myExitCode;
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  public Disposable getDisposable() {
    return myDisposable;
  }

  public JRootPane getRootPane() {
    return myRootPane;
  }

  public JComponent getContentPanel() {
    return myContentPanel;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title;
    if (myDialog != null) myDialog.setTitle(title);
  }

  public boolean isResizable() {
    return myResizable;
  }

  public void setResizable(boolean resizable) {
    myResizable = resizable;
    if (myDialog != null) myDialog.setResizable(resizable);
  }

  public void setErrorText(String text) {
    myErrorLabel.setText(text);
    myErrorLabel.setVisible(text != null && !text.isEmpty());
  }

  /** Makes the dialog at least as wide and/or as tall as its content asks, keeping any larger size, within the screen. */
  private void growToContent(boolean wider, boolean taller) {
    if (myDialog == null) return;
    Dimension preferred = myDialog.getPreferredSize();
    Rectangle screen = myDialog.getGraphicsConfiguration().getBounds();
    myDialog.setSize(wider ? Math.min(Math.max(preferred.width, myDialog.getWidth()), screen.width) : myDialog.getWidth(),
                     taller ? Math.min(Math.max(preferred.height, myDialog.getHeight()), screen.height) : myDialog.getHeight());
  }

  public Action getOKAction() {
    return myOKAction;
  }

  public Action getCancelAction() {
    return myCancelAction;
  }

  public Action getHelpAction() {
    return myHelpAction;
  }

  private class ContentPanel extends JPanel implements UiDataProvider {
    private Dimension myLaidOutSize;
    private Dimension myLaidOutAt;

    ContentPanel() {
      super(new BorderLayout());
    }

    /** Never smaller than the minimum size, also where a panel asks for less before its own layout. */
    @Override
    public Dimension getPreferredSize() {
      Dimension preferred = super.getPreferredSize();
      Dimension minimum = getMinimumSize();
      return new Dimension(Math.max(preferred.width, minimum.width), Math.max(preferred.height, minimum.height));
    }

    /**
     * The dialog grows where the content asks for more room than at its last layout at the same size (a field shown,
     * a row added, a message), not where it asks more only because the dialog grew, so it settles.
     */
    @Override
    public void doLayout() {
      super.doLayout();
      Dimension preferred = getPreferredSize();
      if (getSize().equals(myLaidOutAt)) {
        boolean wider = preferred.width > myLaidOutSize.width, taller = preferred.height > myLaidOutSize.height;
        if (wider || taller) SwingUtilities.invokeLater(() -> growToContent(wider, taller));
      }
      myLaidOutSize = preferred;
      myLaidOutAt = getSize();
    }

    @Override
    public void uiDataSnapshot(DataSink sink) {
      sink.set(CommonDataKeys.PROJECT, myProject);
    }
  }

  /** An action of the dialog's button row. */
  protected abstract class DialogWrapperAction extends AbstractAction {
    protected DialogWrapperAction(String name) {
      super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      doAction(e);
    }

    protected abstract void doAction(ActionEvent e);
  }

  private final class OkAction extends DialogWrapperAction {
    OkAction() {
      super("OK");
      putValue(DEFAULT_ACTION, Boolean.TRUE);
    }

    @Override
    protected void doAction(ActionEvent e) {
      ValidationInfo info = doValidate();
      if (info != null) {
        setErrorText(info.message);
        if (info.component != null) info.component.requestFocusInWindow();
        return;
      }
      setErrorText(null);
      doOKAction();
    }
  }

  private final class CancelAction extends DialogWrapperAction {
    CancelAction() {
      super("Cancel");
    }

    @Override
    protected void doAction(ActionEvent e) {
      doCancelAction();
    }
  }

  private final class HelpAction extends DialogWrapperAction {
    HelpAction() {
      super("Help");
    }

    @Override
    protected void doAction(ActionEvent e) {
      doHelpAction();
    }
  }
}
