// Stand-in for the IDE host: a list of items dragged or copied, offered as text and as the list itself.
package com.intellij.ide.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;
import java.util.stream.Collectors;

public abstract class TransferableList<T> implements Transferable {
  public static final DataFlavor LIST_FLAVOR = new DataFlavor(List.class, "Transferable List");

  private final List<T> list;

  @SafeVarargs
  public TransferableList(T... items) {
    list = List.of(items);
  }

  protected abstract String toString(T item);

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[]{LIST_FLAVOR, DataFlavor.stringFlavor};
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return LIST_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (LIST_FLAVOR.equals(flavor)) return list;
    if (DataFlavor.stringFlavor.equals(flavor)) return list.stream().map(this::toString).collect(Collectors.joining("\n"));
    throw new UnsupportedFlavorException(flavor);
  }
}
