// Stand-in for the IDE host: reads the project version from its pom.xml or build.gradle(.kts).
package com.intellij.jpa.jpb.model.core.es;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExternalSystemInfo {
  private static final Pattern POM = Pattern.compile("<version>\\s*([^<\\s]+)\\s*</version>");
  private static final Pattern GRADLE = Pattern.compile("(?m)^\\s*version\\s*=?\\s*['\"]([^'\"]+)['\"]");
  private static final Pattern NUMBERS = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");

  public static BuildVersion findBuildVersion(Project project) {
    String version = null;
    try {
      Path pom = Path.of(project.getBasePath(), "pom.xml");
      if (Files.isRegularFile(pom)) {
        // the project's own version follows its artifactId (the parent's comes inside <parent>)
        String text = Files.readString(pom).replaceAll("(?s)<parent>.*?</parent>", "").replaceAll("(?s)<dependencies>.*", "");
        Matcher m = POM.matcher(text);
        if (m.find()) version = m.group(1);
      }
      for (String name : new String[]{"build.gradle", "build.gradle.kts"}) {
        Path gradle = Path.of(project.getBasePath(), name);
        if (version == null && Files.isRegularFile(gradle)) {
          Matcher m = GRADLE.matcher(Files.readString(gradle));
          if (m.find()) version = m.group(1);
        }
      }
    }
    catch (IOException e) {
      return null;
    }
    if (version == null) return null;
    Matcher m = NUMBERS.matcher(version);
    if (!m.find()) return null;
    return new BuildVersion(version, Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2)),
                            m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
  }
}
