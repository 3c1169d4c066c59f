// Stand-in for the IDE host: file helpers.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

public final class FileUtil {
  public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File file = File.createTempFile(prefix, suffix);
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  public static boolean delete(File file) {
    if (!file.exists()) return true;
    try (Stream<java.nio.file.Path> walk = Files.walk(file.toPath())) {
      walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
    catch (IOException e) {
      return false;
    }
    return !file.exists();
  }
}
