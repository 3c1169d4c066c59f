// Stand-in for the IDE host: the version of the project's build.
package com.intellij.jpa.jpb.model.core.es;

public class BuildVersion {
  private final String version;
  private final int major;
  private final int minor;
  private final int patch;

  public BuildVersion(String version, int major, int minor, int patch) {
    this.version = version;
    this.major = major;
    this.minor = minor;
    this.patch = patch;
  }

  public String getVersion() { return version; }
  public int getMajor() { return major; }
  public int getMinor() { return minor; }
  public int getPatch() { return patch; }

  @Override
  public String toString() { return major + "." + minor + "." + patch; }
}
