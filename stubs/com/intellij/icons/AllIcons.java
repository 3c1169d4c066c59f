// Stand-in for the IDE host: the host's icons, all blank 16x16 placeholders here.
package com.intellij.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class AllIcons {
  /**
   * paintIcon draws nothing, so each icon here is an empty 16x16 space, unlike the host's real
   * icons, which paint images.
   */
  private static Icon blank() {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
      }

      @Override
      public int getIconWidth() {
        return 16;
      }

      @Override
      public int getIconHeight() {
        return 16;
      }
    };
  }

  public static final class Actions {
    public static final Icon Collapseall = blank();
    public static final Icon Diff = blank();
    public static final Icon Edit = blank();
    public static final Icon Expandall = blank();
    public static final Icon IntentionBulb = blank();
    public static final Icon ModuleDirectory = blank();
    public static final Icon Scratch = blank();
    public static final Icon Selectall = blank();
    public static final Icon Unselectall = blank();
  }

  public static final class FileTypes {
    public static final Icon Json = blank();
  }

  public static final class General {
    public static final Icon ArrowDown = blank();
    public static final Icon ContextHelp = blank();
    public static final Icon Error = blank();
    public static final Icon InspectionsOK = blank();
    public static final Icon OpenDiskHover = blank();
    public static final Icon QuestionDialog = blank();
    public static final Icon Warning = blank();
  }

  public static final class Javaee {
    public static final Icon PersistenceEntity = blank();
  }

  public static final class Providers {
    public static final Icon Liquibase = blank();
  }

  public static final class Vcs {
    public static final Icon Ignore_file = blank();
  }
}
