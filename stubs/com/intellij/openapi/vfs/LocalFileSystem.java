// Stand-in for the IDE host: the files on disk.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();
  private final Map<Path, DiskFile> files = new ConcurrentHashMap<>();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public String getProtocol() {
    return "file";
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    return findFileByNioFile(Path.of(path));
  }

  public VirtualFile findFileByIoFile(File file) {
    return findFileByNioFile(file.toPath());
  }

  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }

  public VirtualFile findFileByNioFile(Path path) {
    Path normalized = path.toAbsolutePath().normalize();
    if (!Files.exists(normalized)) {
      // A lookup is a refresh: a file found gone is invalid from now on.
      DiskFile gone = files.remove(normalized);
      if (gone != null) gone.deleted = true;
      return null;
    }
    return files.computeIfAbsent(normalized, DiskFile::new);
  }

  private final class DiskFile extends VirtualFile {
    private final Path path;
    /** Set once the file is deleted through the file system or a lookup finds it gone, as a refresh would. */
    private volatile boolean deleted;

    DiskFile(Path path) {
      this.path = path;
    }

    @Override
    public String getName() {
      Path name = path.getFileName();
      return name == null ? path.toString() : name.toString();
    }

    @Override
    public String getPath() {
      return path.toString().replace(File.separatorChar, '/');
    }

    @Override
    public VirtualFileSystem getFileSystem() {
      return LocalFileSystem.this;
    }

    @Override
    public VirtualFile getParent() {
      Path parent = path.getParent();
      return parent == null ? null : findFileByNioFile(parent);
    }

    @Override
    public boolean isDirectory() {
      // Asks the disk on every call, as isWritable, getChildren and getTimeStamp do here, where
      // the IntelliJ VFS answers from its last refreshed snapshot.
      return Files.isDirectory(path);
    }

    @Override
    public boolean isValid() {
      return !deleted;
    }

    @Override
    public boolean isWritable() {
      return Files.isWritable(path);
    }

    @Override
    public VirtualFile[] getChildren() {
      if (!isDirectory()) return EMPTY_ARRAY;
      try (Stream<Path> list = Files.list(path)) {
        return list.sorted().map(LocalFileSystem.this::findFileByNioFile).toArray(VirtualFile[]::new);
      }
      catch (IOException e) {
        return EMPTY_ARRAY;
      }
    }

    @Override
    public VirtualFile findChild(String name) {
      return isDirectory() ? findFileByNioFile(path.resolve(name)) : null;
    }

    @Override
    public byte[] contentsToByteArray() throws IOException {
      if (!isValid()) throw new InvalidVirtualFileAccessException(this);
      return Files.readAllBytes(path);
    }

    @Override
    public void setBinaryContent(byte[] content) throws IOException {
      Files.write(path, content);
    }

    @Override
    public long getTimeStamp() {
      return path.toFile().lastModified();
    }

    @Override
    public VirtualFile createChildData(Object requestor, String name) throws IOException {
      return findFileByNioFile(Files.createFile(path.resolve(name)));
    }

    @Override
    public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
      return findFileByNioFile(Files.createDirectory(path.resolve(name)));
    }

    @Override
    public void delete(Object requestor) throws IOException {
      if (isDirectory()) {
        for (VirtualFile child : getChildren()) child.delete(requestor);
      }
      Files.delete(path);
      files.remove(path);
      deleted = true;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof DiskFile f && f.path.equals(path);
    }

    @Override
    public int hashCode() {
      return path.hashCode();
    }
  }
}
