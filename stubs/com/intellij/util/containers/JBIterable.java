// Stand-in for the IDE host: an iterable with fluent helpers.
package com.intellij.util.containers;

import java.util.Iterator;

public class JBIterable<E> implements Iterable<E> {
  private final Iterable<E> delegate;

  private JBIterable(Iterable<E> delegate) { this.delegate = delegate; }

  public static <E> JBIterable<E> from(Iterable<E> iterable) { return new JBIterable<>(iterable); }

  @Override
  public Iterator<E> iterator() { return delegate.iterator(); }
}
