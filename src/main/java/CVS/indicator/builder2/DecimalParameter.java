/*
 * Holds a double default value of 10.0 with min and max bounds that start at Double.MIN_VALUE and
 * Double.MAX_VALUE, which the editor reads as "unset". copyFrom copies the name, value and both
 * bounds from another DecimalParameter. The bounds and value are stored as given, and the range
 * checks happen in the dialog.
 */
package CVS.indicator.builder2;

// Represents a decimal type, i.e. a double
class DecimalParameter extends Parameter
{
  private double value;
  private double min;
  private double max;

  public DecimalParameter(String id)
  {
    super(ParameterType.DECIMAL, id);
    this.min = Double.MIN_VALUE;
    this.max = Double.MAX_VALUE;
    this.value = 10.0;  // generic default
  }

  public void setValue(double value)
  {
    this.value = value;
  }

  public double getValue()
  {
    return value;
  }

  public void setMin(double min)
  {
    this.min = min;
  }

  public double getMin()
  {
    return min;
  }

  public void setMax(double max)
  {
    this.max = max;
  }

  public double getMax()
  {
    return max;
  }

  @Override
  public void copyFrom(Parameter parameter)
  {
    DecimalParameter from = (DecimalParameter) parameter;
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
