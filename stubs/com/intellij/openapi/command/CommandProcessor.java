// Stand-in for the IDE host: runs named commands (this host keeps no undo history, so the command just runs, and
// its edits are written to disk when it ends).
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void executeCommand(Project project, Runnable command, String name, Object groupId) {
    try {
      command.run();
    } finally {
      WriteCommandAction.commandEnded();
    }
  }
}
