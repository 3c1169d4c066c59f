// Stand-in for the IDE host: builds a message balloon.
package com.intellij.openapi.ui.popup;

public interface BalloonBuilder {
  Balloon createBalloon();
}
