// Stand-in for the IDE host: the plug-in's file templates, read from fileTemplates/ on the class path.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

public final class FileTemplateManager {
  private final Project project;

  private FileTemplateManager(Project project) {
    this.project = project;
  }

  /**
   * This stub builds a new manager on each call, whereas IntelliJ returns the project's single
   * service instance.
   */
  public static FileTemplateManager getInstance(Project project) {
    return new FileTemplateManager(project);
  }

  /**
   * This stub sets only USER, DATE, TIME, YEAR and PROJECT_NAME; IntelliJ also supplies values
   * such as MONTH, DAY, HOUR and MINUTE.
   */
  public Properties getDefaultProperties() {
    LocalDateTime now = LocalDateTime.now();
    Properties properties = new Properties();
    properties.setProperty("USER", System.getProperty("user.name"));
    properties.setProperty("DATE", now.format(DateTimeFormatter.ISO_LOCAL_DATE));
    properties.setProperty("TIME", now.format(DateTimeFormatter.ofPattern("HH:mm")));
    properties.setProperty("YEAR", String.valueOf(now.getYear()));
    properties.setProperty("PROJECT_NAME", project.getName());
    return properties;
  }

  public FileTemplate getJ2eeTemplate(String templateName) {
    return load("j2ee/", templateName);
  }

  public FileTemplate getInternalTemplate(String templateName) {
    return load("internal/", templateName);
  }

  private static FileTemplate load(String dir, String templateName) {
    String path = "fileTemplates/" + dir + templateName + ".ft";
    try (InputStream in = FileTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
      if (in == null) throw new IllegalStateException("File template not found: " + path);
      return new FileTemplate(templateName, new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
