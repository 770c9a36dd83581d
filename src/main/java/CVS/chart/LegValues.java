/*
 * Plain holder for one leg's values, or for a text-only entry that is marked invalid.
 */
package CVS.chart;

class LegValues {
  private String name;
  private double value;
  private String label;
  private double limit;
  private String code;
  private double amount;
  private String text;
  private boolean valid;
  private boolean enabled;
 
  LegValues(String name, double value, String label, double limit, String code, double amount){
    this.name=name;
    this.value=value;
    this.label=label;
    this.limit=limit;
    this.code=code;
    this.amount=amount;
    // Entries built with full values start valid and enabled.
    this.valid=true;
    this.enabled=true;
  }

  /**
   * The text-only form leaves the numeric fields at zero and enabled false, and marks the entry
   * invalid.
   */
  LegValues(String text){
    this.text=text;
    this.valid=false;
  }

  public String getName(){return name;}

  public double getValue(){return value;}

  public String getLabel(){return label;}

  public double getLimit(){return limit;}

  public String getCode(){return code;}

  public double getAmount(){return amount;}

  public boolean isValid(){return valid;}

  public String getText(){return text;}

  public void setEnabled(boolean b){enabled=b;}

  public boolean isEnabled(){return enabled;}
}
