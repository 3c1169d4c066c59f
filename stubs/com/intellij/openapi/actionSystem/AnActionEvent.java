// Stand-in for the IDE host: the event an action is updated or performed with.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
  private final DataContext myDataContext;
  private final Presentation myPresentation;
  private final String myPlace;
  private final InputEvent myInputEvent;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place, InputEvent inputEvent) {
    myDataContext = dataContext;
    myPresentation = presentation;
    myPlace = place;
    myInputEvent = inputEvent;
  }

  public DataContext getDataContext() {
    return myDataContext;
  }

  public Presentation getPresentation() {
    return myPresentation;
  }

  public String getPlace() {
    return myPlace;
  }

  public InputEvent getInputEvent() {
    return myInputEvent;
  }

  public Project getProject() {
    return myDataContext.getData(CommonDataKeys.PROJECT);
  }

  public <T> T getData(DataKey<T> key) {
    return myDataContext.getData(key);
  }
}
