// Stand-in for the IDE host: runs a task with a modal progress window (directly when headless or off the UI thread).
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.concurrency.AppExecutorUtil;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public static void checkCanceled() {
    ProgressIndicator indicator = CURRENT.get();
    if (indicator != null) indicator.checkCanceled();
  }

  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title,
                                                                        boolean canBeCanceled, Project project) throws E {
    Indicator indicator = new Indicator();
    if (GraphicsEnvironment.isHeadless() || !SwingUtilities.isEventDispatchThread()) return runWith(indicator, process);
    Future<T> future = AppExecutorUtil.getAppExecutorService().submit(() -> {
      try {
        return runWith(indicator, process);
      }
      finally {
        SwingUtilities.invokeLater(indicator::close);
      }
    });
    indicator.showDialog(title, canBeCanceled, future);
    if (indicator.isCanceled()) throw new ProcessCanceledException();
    try {
      return future.get();
    }
    catch (InterruptedException | CancellationException e) {
      throw new ProcessCanceledException(e);
    }
    catch (java.util.concurrent.ExecutionException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException re) throw re;
      if (cause instanceof Error err) throw err;
      @SuppressWarnings("unchecked") E checked = (E) cause;
      throw checked;
    }
  }

  private static <T, E extends Exception> T runWith(ProgressIndicator indicator, ThrowableComputable<T, E> process) throws E {
    ProgressIndicator previous = CURRENT.get();
    CURRENT.set(indicator);
    try {
      return process.compute();
    }
    finally {
      CURRENT.set(previous);
    }
  }

  private static final class Indicator implements ProgressIndicator {
    private volatile boolean canceled;
    private JDialog dialog;
    private final JLabel text = new JLabel(" ");
    private final JLabel text2 = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar(0, 1000);

    /** Shows the modal window until the task ends or the user cancels it (which interrupts the task). */
    void showDialog(String title, boolean canBeCanceled, Future<?> task) {
      dialog = new JDialog(javax.swing.FocusManager.getCurrentManager().getActiveWindow(), title, Dialog.ModalityType.APPLICATION_MODAL);
      dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      bar.setIndeterminate(true);
      JPanel panel = new JPanel(new BorderLayout(0, 6));
      panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
      panel.add(text, BorderLayout.NORTH);
      panel.add(bar, BorderLayout.CENTER);
      panel.add(text2, BorderLayout.SOUTH);
      dialog.getContentPane().add(panel, BorderLayout.CENTER);
      if (canBeCanceled) {
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> {
          cancel();
          // In this stub cancelling also interrupts the task's thread, unlike the IDE, which only
          // marks the indicator as cancelled and leaves the task to notice that through
          // checkCanceled.
          task.cancel(true);
          dialog.dispose();
        });
        JPanel buttons = new JPanel();
        buttons.add(cancel);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
      }
      dialog.setSize(420, canBeCanceled ? 170 : 130);
      dialog.setLocationRelativeTo(dialog.getOwner());
      if (!task.isDone()) dialog.setVisible(true);
    }

    void close() {
      if (dialog != null) dialog.dispose();
    }

    @Override
    public void setText(String value) {
      SwingUtilities.invokeLater(() -> text.setText(value));
    }

    @Override
    public void setText2(String value) {
      SwingUtilities.invokeLater(() -> text2.setText(value));
    }

    @Override
    public void setFraction(double fraction) {
      SwingUtilities.invokeLater(() -> bar.setValue((int) (fraction * 1000)));
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
      SwingUtilities.invokeLater(() -> bar.setIndeterminate(indeterminate));
    }

    @Override
    public void cancel() {
      canceled = true;
    }

    @Override
    public boolean isCanceled() {
      return canceled;
    }
  }
}
