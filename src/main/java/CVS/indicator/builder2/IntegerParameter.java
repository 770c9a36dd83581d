/*
 * Holds an int default value of 10 with min and max bounds that start at Integer.MIN_VALUE and
 * Integer.MAX_VALUE, which IntegerEditor reads as "unset". copyFrom copies the name, value and
 * bounds from another IntegerParameter and throws ClassCastException for any other type. toString
 * shows the id and the value.
 */
package CVS.indicator.builder2;

// Represents an integer type, i.e. an int
class IntegerParameter extends Parameter
{
  private int value;
  private int min;
  private int max;

  public IntegerParameter(String id)
  {
    super(ParameterType.INTEGER, id);
    this.min = Integer.MIN_VALUE;
    this.max = Integer.MAX_VALUE;
    this.value = 10;  // generic default
  }

  public void setValue(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }

  public void setMin(int min)
  {
    this.min = min;
  }

  public int getMin()
  {
    return min;
  }

  public void setMax(int max)
  {
    this.max = max;
  }

  public int getMax()
  {
    return max;
  }

  @Override
  public void copyFrom(Parameter parameter)
  {
    IntegerParameter from = (IntegerParameter) parameter;
    setName(from.getName());
    setValue(from.getValue());
    setMin(from.getMin());
    setMax(from.getMax());
  }

  @Override
  public String toString()
  {
    return getId() + " = " + getValue();
  }
}
