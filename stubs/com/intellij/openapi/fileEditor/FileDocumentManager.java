// Stand-in for the IDE host: the documents of files; a document holds the file's text, saving writes it back.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();

  private final Map<VirtualFile, Entry> byFile = new ConcurrentHashMap<>();
  private final Map<Document, VirtualFile> byDocument = new ConcurrentHashMap<>();

  private static final class Entry {
    final DocumentImpl document;
    long savedStamp;
    long fileStamp;

    Entry(DocumentImpl document, long fileStamp) {
      this.document = document;
      this.savedStamp = document.getModificationStamp();
      this.fileStamp = fileStamp;
    }

    boolean unsaved() {
      return document.getModificationStamp() != savedStamp;
    }
  }

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public synchronized Document getDocument(VirtualFile file) {
    // This stub returns a text document for any file that is not a directory and is still valid,
    // unlike the IDE, which returns null for binary file types.
    if (file.isDirectory() || !file.isValid()) return null;
    Entry entry = byFile.get(file);
    if (entry == null) {
      entry = new Entry(new DocumentImpl(load(file)), file.getTimeStamp());
      byFile.put(file, entry);
      byDocument.put(entry.document, file);
    }
    else if (!entry.unsaved() && entry.fileStamp != file.getTimeStamp()) {
      entry.document.setText(load(file));
      entry.savedStamp = entry.document.getModificationStamp();
      entry.fileStamp = file.getTimeStamp();
    }
    return entry.document;
  }

  public Document getCachedDocument(VirtualFile file) {
    Entry entry = byFile.get(file);
    return entry == null ? null : entry.document;
  }

  public VirtualFile getFile(Document document) {
    return byDocument.get(document);
  }

  public synchronized void saveDocument(Document document) {
    VirtualFile file = byDocument.get(document);
    if (file == null) return;
    Entry entry = byFile.get(file);
    if (!entry.unsaved()) return;
    try {
      // This stub always writes UTF-8 with the \n line breaks that load left, unlike the IDE,
      // which saves in the file's own charset and line separator.
      file.setBinaryContent(document.getText().getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    entry.savedStamp = entry.document.getModificationStamp();
    entry.fileStamp = file.getTimeStamp();
  }

  public void saveAllDocuments() {
    for (Document document : new ArrayList<>(byDocument.keySet())) saveDocument(document);
  }

  public List<Document> getUnsavedDocuments() {
    List<Document> result = new ArrayList<>();
    for (Entry entry : byFile.values()) if (entry.unsaved()) result.add(entry.document);
    return result;
  }

  private static String load(VirtualFile file) {
    if (file instanceof LightVirtualFile light) return light.getContent().toString();
    try {
      return new String(file.contentsToByteArray(), file.getCharset()).replace("\r\n", "\n");
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
