package CVS.colors;

/**
 * What the deviation cells of the orders and positions monitor show: the profit or loss
 * ("Currency"), the number of ticks, the price or the delta. The labels are the values of the
 * "Deviation content" setting.
 */
public enum DisplayMode2 {
	PROFIT_LOSS("Currency"), TICKS("Ticks"), PRICE("Price"), DELTA("Delta");

	private final String label;

	DisplayMode2(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * An unknown or null label gives PROFIT_LOSS, the setting's default.
	 */
	public static DisplayMode2 fromLabel(String label) {
		for (DisplayMode2 mode : values()) {
			if (mode.label.equals(label)) {
				return mode;
			}
		}
		return PROFIT_LOSS;
	}

	@Override
	public String toString() {
		return label;
	}
}
