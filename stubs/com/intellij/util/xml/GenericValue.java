// Stand-in for the IDE host: a value read from XML.
package com.intellij.util.xml;

public interface GenericValue<T> {
  T getValue();

  String getStringValue();
}
