/*
 * Base for per-property constraints. Its only shared field is a name that labels use as the
 * message group, and it falls back to "Properties" when null is given. clone builds a newInstance
 * and fills it through copyFrom.
 */
package CVS.properties;

public abstract class PropertyAttributes {
  private String name = "Properties";

  public PropertyAttributes() {
    super();
  }

  public void setName(String name) {
    if (name == null)
      name = "Properties";
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void copyFrom(PropertyAttributes attributes) {
    if (attributes == null)
      setName("Properties");
    else
      setName(attributes.getName());
  }

  protected abstract PropertyAttributes newInstance();

  @Override
  public Object clone() {
    PropertyAttributes c = newInstance();
    c.copyFrom(this);
    return c;
  }


}
