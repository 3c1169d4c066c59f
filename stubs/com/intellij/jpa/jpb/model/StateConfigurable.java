// Stand-in for the IDE host: a settings page that edits a state object.
package com.intellij.jpa.jpb.model;

import com.intellij.openapi.options.Configurable;
import com.intellij.psi.util.PsiModificationTracker;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class StateConfigurable<S> implements Configurable {
  private boolean modified;

  /** Marks the page modified on any change of a text field it listens to. */
  protected final DocumentListener documentListener = new DocumentListener() {
    @Override
    public void insertUpdate(DocumentEvent e) { modified = true; }

    @Override
    public void removeUpdate(DocumentEvent e) { modified = true; }

    @Override
    public void changedUpdate(DocumentEvent e) { modified = true; }
  };

  public abstract S getState();

  public abstract void loadFromState(S state);

  public abstract void saveToState(S state);

  @Override
  public boolean isModified() { return modified; }

  public void setModified(boolean modified) { this.modified = modified; }

  @Override
  public void apply() {
    saveToState(getState());
    modified = false;
    // An applied page changes what the model reads, so values cached on the PSI count (one counter for all projects) are read again.
    PsiModificationTracker.getInstance(null).incCounter();
  }

  @Override
  public void reset() {
    loadFromState(getState());
    modified = false;
  }
}
