/*
 * LegMessage.parse builds this leg result for subtype '0', copying the element, modifier and value
 * from the parsed Measurement.
 */
package CVS.A.p.report;

class ElementLeg extends LegMessage {

  @Override
  public String toString() {
    String[] leg = getLegs();
    StringBuffer buf = new StringBuffer("REC=S0");
    for (int i = 0; i < leg.length; i++) {
      buf.append(",LEG" + i + "=" + leg[i]);
    }
    buf.append(",VALUE=" + this.value);
    buf.append(",ELEMENT=" + this.element);
    buf.append(",MODIFIER=" + this.modifier);
    return buf.toString();
  }

  protected char element = '\0';
  protected char modifier = '\0';
  protected Object value = null;
}
