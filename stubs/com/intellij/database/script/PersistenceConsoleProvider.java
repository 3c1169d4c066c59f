// Stand-in for the IDE host: console runners of a data source.
package com.intellij.database.script;

import java.util.List;

public interface PersistenceConsoleProvider {
  interface Runner {
    List<Runner> getSubRunners();

    boolean isDefaultSubRunner();

    void run();
  }
}
