package CVS.quotes;

/**
 * possible adjustment codes the user defined descriptions are render-able strings describing the
 * codes meaning.
 */
public enum Adjustment {
	/**
	 * Codes are single letters, one per constant. fromCode returns the first match, so a repeated
	 * code would hide the later constant.
	 */
	EX_DIVIDENT("A", "Ex-Dividend"), EX_DISTRIBUTION("B", "Ex-Distribution"), EX_RIGHTS("C",
			"Ex-Rights"), NEW("D", "New"), EX_INTEREST("E", "Ex-Interest"), CASH_DIVIDEND("F",
			"Cash Dividend"), STOCK_DIVIDEND("G", "Stock Dividend"), NON_INTEGER_STOCK_SPLIT(
			"H", "Non-Integer Stock Split"), REVERSE_STOCK_SPLIT("I", "Reverse Stock Split"), STANDARD_INTEGER_STOCK_SPLIT(
			"J", "Standard-Integer Stock Split"), POSITION_CONSOLIDATION("K",
			"Position Consolidation"), LIQUIDATION_REORGANIZATION("L",
			"Liquidation Reorganization"), MERGER_REORGANIZATION("M", "Merger Reorganization"), RIGHTS_OFFERING(
			"N", "Rights Offering"), SHAREHOLDER_MEETING("O", "Shareholder Meeting"), SPINOFF(
			"P", "Spinoff"), TENDER_OFFER("Q", "Tender Offer"), WARRANT("R", "Warrant"), SPECIAL_ACTION(
			"S", "Special Action"), SYMBOL_CONVERSION("T", "Symbol Conversion"), CUSIP_NAME_CHANGE(
			"U", "CUSIP / Name Change"), LEAP_ROLLOVER("V", "Leap Rollover"), SUCCESSION_EVENT("W",
			"Succession Event");

	/**
	 * Translate a one letter string into an adjustment
	 * 
	 * @return the AdjustCode matching the argument, null if there is no matching one
	 */
	public static Adjustment fromCode(String s) {
		// Matching is exact and case-sensitive. A null or unknown code gives null.
		if (s != null) {
			Adjustment vals[] = values();
			for (Adjustment v : vals) {
				if (v.getCode().equals(s)) {
					return v;
				}
			}
		}
		return null;
	}

	/** Constructor */
	Adjustment(String code, String name) {
		this.code = code;
		this.label = name;
	}

	/** Return's the adjust code's one character representation */
	public String getCode() {
		return code;
	}

	/** Return's the adjust code's description */
	@Override
	public String toString() {
		// Shown as code and label, e.g. "A - Ex-Dividend".
		return code + " - " + label;
	}

	private String code, label;
}
