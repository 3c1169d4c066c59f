// Stand-in for the IDE host: a language of files, known by its id.
package com.intellij.lang;

public class Language {
  public static final Language ANY = new Language("");
  public static final Language XML = new Language("XML");
  public static final Language JAVA = new Language("JAVA");
  public static final Language TEXT = new Language("TEXT");

  private final String id;

  protected Language(String id) {
    this.id = id;
  }

  public String getID() {
    return id;
  }

  @Override
  public String toString() {
    return "Language: " + id;
  }
}
