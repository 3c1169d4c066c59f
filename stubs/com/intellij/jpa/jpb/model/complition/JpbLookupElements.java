// Stand-in for the IDE host: completion items.
package com.intellij.jpa.jpb.model.complition;

import com.intellij.codeInsight.lookup.LookupElementBuilder;

public final class JpbLookupElements {
  /** An item showing the lookup string with the tail in parentheses after it. */
  public static LookupElementBuilder element(String lookup, String tail) {
    return LookupElementBuilder.create(lookup).withTailText(tail.isEmpty() ? "" : " (" + tail + ")", true);
  }
}
