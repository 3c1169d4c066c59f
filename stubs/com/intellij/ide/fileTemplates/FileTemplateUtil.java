// Stand-in for the IDE host: writes a new file from a template into a directory.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class FileTemplateUtil {
  public static PsiElement createFromTemplate(FileTemplate template, String fileName, Properties props, PsiDirectory directory) throws Exception {
    String ext = template.getExtension();
    String name = ext.isEmpty() || fileName.endsWith("." + ext) ? fileName : fileName + "." + ext;
    // Only NAME joins the caller's properties here; the host also adds its default properties,
    // such as date and user.
    Properties all = new Properties();
    all.putAll(props);
    all.setProperty("NAME", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
    VirtualFile file = directory.getVirtualFile().createChildData(directory, name);
    file.setBinaryContent(template.getText(all).getBytes(StandardCharsets.UTF_8));
    return PsiManager.getInstance(directory.getProject()).findFile(file);
  }
}
