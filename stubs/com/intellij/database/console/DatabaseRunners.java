// Stand-in for the IDE host: makes the runner that opens a new console of a data source.
package com.intellij.database.console;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.PersistenceConsoleProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.util.List;
import java.util.function.Consumer;

public final class DatabaseRunners {
  /** One runner; running it makes an empty console file and hands it to the callback. */
  public static PersistenceConsoleProvider.Runner createDataSourceConsolesRunner(DbDataSource source, Consumer<VirtualFile> onConsole) {
    PersistenceConsoleProvider.Runner console = new PersistenceConsoleProvider.Runner() {
      @Override
      public List<PersistenceConsoleProvider.Runner> getSubRunners() { return List.of(); }

      @Override
      public boolean isDefaultSubRunner() { return true; }

      @Override
      public void run() { onConsole.accept(new LightVirtualFile("console.sql")); }
    };
    return new PersistenceConsoleProvider.Runner() {
      @Override
      public List<PersistenceConsoleProvider.Runner> getSubRunners() { return List.of(console); }

      @Override
      public boolean isDefaultSubRunner() { return false; }

      @Override
      public void run() { console.run(); }
    };
  }
}
