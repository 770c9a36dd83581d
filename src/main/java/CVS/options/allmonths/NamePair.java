/*
 * Mutable pair of strings whose accessors synchronize on the instance. toString joins name and
 * value with one space, and a null field prints as "null".
 */
package CVS.options.allmonths;

/**
 * A pair of name and value strings.
 */
public class NamePair {

  private String name;
  private String value;

  public synchronized String getName() {
    return name;
  }

  public synchronized void setName(String name) {
    this.name = name;
  }

  public synchronized String getValue() {
    return value;
  }

  public synchronized void setValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return  name + " " + value;
  }


}
