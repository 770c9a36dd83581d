/*
 * RFQ kinds whose display text is looked up in the RFQ message bundle once, when the constants
 * initialize.
 */
package CVS.rfq2;

import CVS.i18n.Messages;

public enum RfqType {
  INDICATIVE(Messages.getMessage("RFQ", "id_indicative")),
  TRADEABLE(Messages.getMessage("RFQ", "id_tradeable"));

  private String label;

  RfqType(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
