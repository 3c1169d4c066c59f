// Stand-in for the IDE host: a value model that reads and writes one property of a form's bean.
package com.intellij.jpa.jpb.model.ui.propertyform;

import com.jgoodies.binding.value.AbstractValueModel;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.Arrays;

public class FormValueModel extends AbstractValueModel {
  private final Object bean;
  private final PropertyDescriptor property;

  FormValueModel(Object bean, String propertyId) {
    this.bean = bean;
    try {
      property = Arrays.stream(Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors())
        .filter(p -> p.getName().equals(propertyId))
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException(bean.getClass().getName() + " has no property " + propertyId));
    }
    catch (IntrospectionException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public Object getValue() {
    try {
      return property.getReadMethod().invoke(bean);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void setValue(Object newValue) {
    Object oldValue = getValue();
    try {
      property.getWriteMethod().invoke(bean, newValue);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    fireValueChange(oldValue, newValue);
  }

  /** The listener hears every change written to the bean's property through this model. */
  public void addModelValueChangeListener(PropertyChangeListener listener) {
    addValueChangeListener(listener);
  }
}
