// Stand-in for the IDE host: collects the words by which settings pages can be found.
package com.intellij.ide.ui.search;

import java.util.ArrayList;
import java.util.List;

public class SearchableOptionProcessor {
  /** One searchable text and the settings page it leads to. */
  public record Option(String text, String hit, String configurableId, String configurableDisplayName) {
  }

  private final List<Option> options = new ArrayList<>();

  public void addOptions(String text, String path, String hit, String configurableId, String configurableDisplayName, boolean applyStemming) {
    options.add(new Option(text, hit, configurableId, configurableDisplayName));
  }

  public List<Option> getOptions() {
    return options;
  }
}
