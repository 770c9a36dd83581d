package CVS.A.p.cache;

import CVS.A.p.report.Observation;

import java.io.Serializable;

/**
 * A named condition flag taken from a FlagReport. '\0' means no condition, and DataMaster drops
 * the marker in that case.
 */
public class Marker implements Serializable, Cloneable {
  private char flag = '\0';
  private Observation message = null;
  private String name = "";

  /**
   * Constructor to set the name of the Marker.
   */
  public Marker(String name) {
    this.name = name;
  }

  /**
   * Returns a clone of this marker and all of its member vars.
   */
  @Override
  public Object clone() {
    Marker temp = new Marker(name);

    // Copied directly, so setFlag's reset rule is bypassed.
    temp.flag = this.flag;
    // is the Observation referenced here a clone? Should it be?
    temp.message = this.message;

    return temp;
  }

  /**
   * Get the flag associated with this Marker.
   *
   * @return the code associated with this Marker
   */
  public char getFlag() {
    return this.flag;
  }

  /**
   * Get the name associated with this Marker.
   *
   * @return the name associated with this Marker.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Sets the flag of this Marker; 'B', 'E', 'M' and 'Q' reset it to '\0'.
   */
  public void setFlag(char flag) {
    if (flag == 'B' || flag == 'E' || flag == 'M' || flag == 'Q') this.flag = '\0';
    else this.flag = flag;
  }

  public void setMessage(Observation message) {
    this.message = message;
  }

}
