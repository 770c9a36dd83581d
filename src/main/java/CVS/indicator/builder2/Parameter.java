package CVS.indicator.builder2;

/**
 * Type and id are fixed at construction. Only the name can change, and it stays null until setName
 * is called.
 */
public abstract class Parameter
{
  private ParameterType type;
  private String id;
  private String name;

  public Parameter(ParameterType type, String id)
  {
    this.type = type;
    this.id = id;
  }

  public ParameterType getType()
  {
    return type;
  }

  public String getId()
  {
    return id;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Copies internal parameter type data into this instance from the referenced Parameter.
   */
  public abstract void copyFrom(Parameter parameter);
}
