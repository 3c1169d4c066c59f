// Stand-in for the IDE host: controls a running process and tells listeners about its output and end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler {
  /** The handlers started so far, newest last, as the host's run tabs keep them. */
  public static final List<ProcessHandler> STARTED = new CopyOnWriteArrayList<>();
  private final StringBuffer text = new StringBuffer();
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch terminated = new CountDownLatch(1);
  private volatile Integer exitCode;

  public void addProcessListener(ProcessListener listener) {
    listeners.add(listener);
  }

  public void startNotify() {
    STARTED.add(this);
    for (ProcessListener listener : listeners) listener.startNotified(new ProcessEvent(this, null, 0));
    startReading();
  }

  protected abstract void startReading();

  public abstract void destroyProcess();

  public void notifyTextAvailable(String text, Key<?> outputType) {
    this.text.append(text);
    for (ProcessListener listener : listeners) listener.onTextAvailable(new ProcessEvent(this, text, 0), outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    this.exitCode = exitCode;
    for (ProcessListener listener : listeners) listener.processTerminated(new ProcessEvent(this, null, exitCode));
    terminated.countDown();
  }

  public Integer getExitCode() {
    return exitCode;
  }

  /** The text the process has given so far, stdout and stderr, as its console shows it. */
  public String getText() {
    return text.toString();
  }

  public boolean waitFor() {
    try {
      terminated.await();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return terminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
