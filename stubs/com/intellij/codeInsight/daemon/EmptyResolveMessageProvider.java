// Stand-in for the IDE host: a reference that tells what to show when it resolves to nothing.
package com.intellij.codeInsight.daemon;

public interface EmptyResolveMessageProvider {
  String getUnresolvedMessagePattern();
}
