/*
 * Lists trading methods, each with a fixed English label, and looks up localized text for them
 * under the RANAdapter message key; localizedFromLabel maps a raw label back to that text.
 */
package CVS.contract;

import CVS.i18n.Messages;

enum TradingMethod {
  Pit_Traded("Pit-traded"), // NLS-EXEMPT
  Electronic("Electronic"), // NLS-EXEMPT
  Composite("Composite"); // NLS-EXEMPT

  private String label;

  TradingMethod(String label) {
    this.label = label;
  }

  public String getLocalizedLabel() {
    return Messages.getMessage("RANAdapter", label);
  }

  public String getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return this.getLocalizedLabel();
  }

  /**
   * Matches the unlocalized label exactly and case-sensitively, returning null when no constant
   * matches.
   */
  public static String localizedFromLabel(String label) {
    for (TradingMethod method : TradingMethod.values()) {
      if (method.getLabel().equals(label)) {
        return method.getLocalizedLabel();
      }
    }
    return null;
  }
}
