// Stand-in for the IDE host: contributes searchable words of settings pages; registered in plugin.xml.
package com.intellij.ide.ui.search;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class SearchableOptionContributor {
  public static final ExtensionPointName<SearchableOptionContributor> EP_NAME = ExtensionPointName.create("com.intellij.search.optionContributor");

  public abstract void processOptions(SearchableOptionProcessor processor);
}
