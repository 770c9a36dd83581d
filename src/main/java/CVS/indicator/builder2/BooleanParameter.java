/*
 * Holds a boolean parameter value that starts as true. copyFrom copies the name and value from
 * another BooleanParameter, and throws ClassCastException for any other type.
 */
package CVS.indicator.builder2;

class BooleanParameter extends Parameter
{
  private boolean value;

  public BooleanParameter(String id)
  {
    super(ParameterType.BOOLEAN, id);   
    value = true;
  }

  public void setValue(boolean value)
  {
    this.value = value;
  }

  public boolean getValue()
  {
    return value;
  }

  @Override
  public void copyFrom(Parameter parameter)
  {
    BooleanParameter from = (BooleanParameter) parameter;
    setName(from.getName());
    setValue(from.getValue());
  }

  @Override
  public String toString()
  {
    return getId() + " = " + getValue();
  }
}
