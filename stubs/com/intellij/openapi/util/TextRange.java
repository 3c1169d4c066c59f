// Stand-in for the IDE host: a range of offsets in a text.
package com.intellij.openapi.util;

public class TextRange {
  private final int start;
  private final int end;

  /**
   * No range check is made here, while the IntelliJ TextRange rejects a start below zero or after
   * the end.
   */
  public TextRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public static TextRange from(int offset, int length) {
    return new TextRange(offset, offset + length);
  }

  public int getStartOffset() {
    return start;
  }

  public int getEndOffset() {
    return end;
  }

  public int getLength() {
    return end - start;
  }

  public boolean containsOffset(int offset) {
    return start <= offset && offset <= end;
  }

  public String substring(String text) {
    return text.substring(start, end);
  }

  public TextRange shiftRight(int delta) {
    return new TextRange(start + delta, end + delta);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextRange r && r.start == start && r.end == end;
  }

  @Override
  public int hashCode() {
    return 31 * start + end;
  }

  @Override
  public String toString() {
    return "(" + start + "," + end + ")";
  }
}
