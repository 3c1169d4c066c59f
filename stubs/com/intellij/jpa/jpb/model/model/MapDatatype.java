// Stand-in for the IDE host: the type of a Map attribute.
package com.intellij.jpa.jpb.model.model;

public class MapDatatype implements Datatype {
  private final Datatype keyType;
  private final Datatype valueType;

  public MapDatatype(Datatype keyType, Datatype valueType) {
    this.keyType = keyType;
    this.valueType = valueType;
  }

  public Datatype getKeyType() { return keyType; }
  public Datatype getValueType() { return valueType; }

  @Override
  public String getFqn() { return "java.util.Map"; }

  @Override
  public String getClassName() { return "Map"; }
}
