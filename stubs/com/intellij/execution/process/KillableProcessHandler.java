// Stand-in for the IDE host: runs a command line as an operating system process that the user can stop.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class KillableProcessHandler extends ProcessHandler {
  private final Process process;
  private final Charset charset;

  public KillableProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    process = commandLine.createProcess();
    charset = commandLine.getCharset();
  }

  @Override
  protected void startReading() {
    Thread out = reader(process.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = reader(process.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      try {
        int code = process.waitFor();
        out.join();
        err.join();
        notifyProcessTerminated(code);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }, "process waiter");
    waiter.setDaemon(true);
    waiter.start();
  }

  /**
   * This stub only asks the descendants and then the process to end; the IDE's
   * KillableProcessHandler can first stop them softly and can also kill them forcibly.
   */
  @Override
  public void destroyProcess() {
    process.descendants().forEach(ProcessHandle::destroy);
    process.destroy();
  }

  private Thread reader(InputStream stream, Key<?> type) {
    Thread thread = new Thread(() -> {
      try (Reader reader = new InputStreamReader(stream, charset)) {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
          line.append((char) c);
          if (c == '\n') {
            notifyTextAvailable(line.toString(), type);
            line.setLength(0);
          }
        }
        if (line.length() > 0) notifyTextAvailable(line.toString(), type);
      }
      catch (IOException ignored) {
      }
    }, "process reader");
    thread.setDaemon(true);
    thread.start();
    return thread;
  }
}
