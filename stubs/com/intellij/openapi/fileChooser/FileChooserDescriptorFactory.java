// Stand-in for the IDE host: common file chooser descriptors.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
  public static FileChooserDescriptor createSingleFileNoJarsDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }
}
