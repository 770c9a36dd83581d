/*
 * Mutable holder for a single label string.
 */
package CVS.chart;

class TextHolder {
  private String label;

  public TextHolder(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}
