// Stand-in for the IDE host: properties of a database read from a file or the model rather than a server.
package com.intellij.jpa.jpb.model.core.model.dbprop;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;

import java.io.File;

public class OfflineDbProperties extends DbProperties {
  private String absolutePath;

  public OfflineDbProperties(DbType type) { super(type); }

  /** The folder the snapshot file of the URL is read from; Liquibase reads it by a path relative to that folder. */
  public void setAbsolutePath(String absolutePath) { this.absolutePath = absolutePath; }

  /** The folder set, else the folder of the snapshot file the URL ("offline:<dbms>?snapshot=<file>") names, if it names one. */
  public String getAbsolutePath() {
    if (absolutePath != null) return absolutePath;
    String url = getUrl();
    if (url == null || !url.contains("snapshot=")) return null;
    return new File(url.substring(url.indexOf("snapshot=") + 9).split("&")[0]).getAbsoluteFile().getParent();
  }
}
