/*
 * Holds a resolution as a type string and an integer range, plus a custom flag that equality and
 * hashing ignore.
 */
package CVS.chart;

class Resolution2 implements NamedItem {

  private String type;
  private int range;
  private boolean custom;
  
  public Resolution2(String type, int range) {
    this(type, range, false);
  }
    
  public Resolution2(String type, int range, boolean custom) {
    this.type = type;
    this.range = range;
    this.custom = custom;
  }
  
  @Override
  public String getType() {
    return type;
  }
  
  @Override
  public int getRange() {
    return range;
  }
  
  public boolean isCustom() {
    return custom;
  }
  
  @Override
  public boolean equals(Object object) {
    // Any failure ends in the catch and yields false: an argument that is not a NamedItem, a null
    // argument or a null type. Resolution2("minute", 5) equals Resolution2("minute", 5, true).
    try {
      if (this == object)
        return true;
      
      NamedItem dataset = (NamedItem)object;
      if (range != dataset.getRange())
        return false;
      
      if (!type.equals(dataset.getType()))
        return false;
      
      return true;
    }
    catch (Throwable cause) {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal items hash alike.
    return 31 * range + (type == null ? 0 : type.hashCode());
  }

}
