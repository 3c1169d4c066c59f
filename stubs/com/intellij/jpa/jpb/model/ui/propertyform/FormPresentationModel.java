// Stand-in for the IDE host: the value models of a form's bean and the trigger that commits buffered edits.
package com.intellij.jpa.jpb.model.ui.propertyform;

import com.jgoodies.binding.value.Trigger;

import java.util.HashMap;
import java.util.Map;

public class FormPresentationModel<T> {
  private final T bean;
  private final Trigger triggerChannel = new Trigger();
  private final Map<String, FormValueModel> models = new HashMap<>();

  public FormPresentationModel(T bean) {
    this.bean = bean;
  }

  public FormValueModel getModel(String propertyId) {
    return models.computeIfAbsent(propertyId, id -> new FormValueModel(bean, id));
  }

  public Trigger getTriggerChannel() {
    return triggerChannel;
  }

  /** Hands each model's value to its listeners, as binding the bean does once the fields are attached. */
  public void fireInitialValues() {
    models.values().forEach(model -> model.fireValueChange(null, model.getValue()));
  }

  /** Writes the fields' buffered edits into the bean. */
  public void triggerCommit() {
    triggerChannel.triggerCommit();
  }
}
