// Stand-in for the IDE host: the known file types, looked up by name or extension.
package com.intellij.openapi.fileTypes;

import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.ide.highlighter.XmlFileType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();
  private final List<FileType> types = new CopyOnWriteArrayList<>(List.of(
    PlainTextFileType.INSTANCE, JavaFileType.INSTANCE, XmlFileType.INSTANCE, named("SQL", "sql"), named("JSON", "json")));

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }

  public FileType findFileTypeByName(String name) {
    for (FileType type : types) if (type.getName().equals(name)) return type;
    return null;
  }

  private FileType getFileTypeByExtension(String extension) {
    for (FileType type : types) if (type.getDefaultExtension().equalsIgnoreCase(extension)) return type;
    // In this stub an unmatched extension gives plain text, and only each type's default extension
    // is matched, unlike the IDE, which gives the unknown file type.
    return PlainTextFileType.INSTANCE;
  }

  public FileType getFileTypeByFileName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? PlainTextFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
  }

  private static FileType named(String name, String extension) {
    return new FileType() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public String getDefaultExtension() {
        return extension;
      }
    };
  }
}
