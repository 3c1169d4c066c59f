// Stand-in for the IDE host: finds highlights and links in a line of console output.
package com.intellij.execution.filters;

import com.intellij.openapi.editor.markup.TextAttributes;

public interface Filter {
  Result applyFilter(String line, int entireLength);

  /**
   * This stub's result holds one highlighted range; the IDE's Filter.Result can also carry a list
   * of result items.
   */
  class Result {
    private final int highlightStartOffset;
    private final int highlightEndOffset;
    private final HyperlinkInfo hyperlinkInfo;
    private final TextAttributes highlightAttributes;

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      this(highlightStartOffset, highlightEndOffset, hyperlinkInfo, null);
    }

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo, TextAttributes highlightAttributes) {
      this.highlightStartOffset = highlightStartOffset;
      this.highlightEndOffset = highlightEndOffset;
      this.hyperlinkInfo = hyperlinkInfo;
      this.highlightAttributes = highlightAttributes;
    }

    public int getHighlightStartOffset() {
      return highlightStartOffset;
    }

    public int getHighlightEndOffset() {
      return highlightEndOffset;
    }

    public HyperlinkInfo getHyperlinkInfo() {
      return hyperlinkInfo;
    }

    public TextAttributes getHighlightAttributes() {
      return highlightAttributes;
    }
  }
}
