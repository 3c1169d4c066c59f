// Stand-in for the IDE host: finds typed paths on the local disk for a path text field.
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;

public class LocalFsFinder {
  /** Which files a path text field offers. */
  public static class FileChooserFilter {
    public FileChooserFilter(FileChooserDescriptor descriptor, boolean showHidden) {
    }
  }
}
