// Stand-in for the IDE host: a command line to start as an operating system process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class GeneralCommandLine {
  private final List<String> command = new ArrayList<>();

  public GeneralCommandLine(String... command) {
    this.command.addAll(List.of(command));
  }

  public void addParameter(String parameter) {
    command.add(parameter);
  }

  public void addParameters(String... parameters) {
    command.addAll(List.of(parameters));
  }

  public Charset getCharset() {
    return Charset.defaultCharset();
  }

  public Process createProcess() throws ExecutionException {
    try {
      return new ProcessBuilder(command).start();
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot run " + command.get(0), e);
    }
  }

  @Override
  public String toString() {
    return String.join(" ", command);
  }
}
