// Stand-in for the IDE host: project settings of the JPA model (kept for the run).
package com.intellij.jpa.jpb.model.config;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.function.Function;

@Service(Service.Level.PROJECT)
public final class JpaPluginProjectConfig {
  private final State state = new State();

  public JpaPluginProjectConfig(Project project) {}

  public static State getState(Project project) { return project.getService(JpaPluginProjectConfig.class).state; }

  public static class State {
    public IndexCase indexCase = IndexCase.AS_IS;
  }

  /** The letter case of generated index names. */
  public enum IndexCase {
    AS_IS(s -> s);

    private final Function<String, String> converter;

    IndexCase(Function<String, String> converter) { this.converter = converter; }

    public Function<String, String> getConverter() { return converter; }
  }
}
