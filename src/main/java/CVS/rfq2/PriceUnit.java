/*
 * Price units: TICKS shows the Properties message for "ticks", and PERCENT shows its literal
 * symbol.
 */
package CVS.rfq2;

import CVS.i18n.Messages;

public enum PriceUnit {
  TICKS("ticks", true),
  PERCENT("%", false);

  private String text;
  private boolean translatable;

  PriceUnit(String text, boolean translatable) {
    this.text = text;
    this.translatable = translatable;
  }

  @Override
  public String toString() {
    return translatable ? Messages.getMessage("Properties", text) : text;
  }
}
