// Stand-in for the IDE host: a semantic version.
package com.intellij.util.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SemVer implements Comparable<SemVer> {
  /**
   * Text after the third number is matched and then ignored, so 1.2.3-beta and 1.2.3 compare and
   * test as equal here, unlike the IntelliJ SemVer, which also orders versions by their
   * pre-release part.
   */
  private static final Pattern PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:[-+.].*)?");

  private final String rawVersion;
  private final int major;
  private final int minor;
  private final int patch;

  public SemVer(String rawVersion, int major, int minor, int patch) {
    this.rawVersion = rawVersion;
    this.major = major;
    this.minor = minor;
    this.patch = patch;
  }

  public static SemVer parseFromText(String text) {
    if (text == null) return null;
    Matcher m = PATTERN.matcher(text.trim());
    if (!m.matches()) return null;
    return new SemVer(text.trim(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getPatch() {
    return patch;
  }

  public boolean isGreaterOrEqualThan(SemVer other) {
    return compareTo(other) >= 0;
  }

  public boolean isGreaterOrEqualThan(int major, int minor, int patch) {
    return compareTo(new SemVer("", major, minor, patch)) >= 0;
  }

  @Override
  public int compareTo(SemVer o) {
    if (major != o.major) return Integer.compare(major, o.major);
    if (minor != o.minor) return Integer.compare(minor, o.minor);
    return Integer.compare(patch, o.patch);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SemVer v && v.major == major && v.minor == minor && v.patch == patch;
  }

  @Override
  public int hashCode() {
    return (major * 31 + minor) * 31 + patch;
  }

  @Override
  public String toString() {
    return rawVersion;
  }
}
