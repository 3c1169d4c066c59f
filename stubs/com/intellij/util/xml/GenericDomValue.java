// Stand-in for the IDE host: a DOM element holding one value.
package com.intellij.util.xml;

public interface GenericDomValue<T> extends DomElement, GenericValue<T> {
  void setValue(T value);
}
