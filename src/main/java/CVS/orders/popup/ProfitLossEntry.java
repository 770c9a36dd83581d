/*
 * One line of a profit and loss popup group: either a label, amount and detail triple, or a blank
 * spacer whose text fields stay null.
 */
package CVS.orders.popup;

public class ProfitLossEntry {
	private boolean blank;
	private String label;
	private String detail;
	private String amount;

	ProfitLossEntry(ProfitLossGroup owner, String label, String amount, String detail) {
		this.label = label;
		this.amount = amount;
		this.detail = detail;
	}

	ProfitLossEntry(ProfitLossGroup owner, boolean blank) {
		this.blank = blank;
	}

	public String getLabel() {
		return label;
	}

	public String getDetail() {
		return detail;
	}

	public String getAmount() {
		return amount;
	}

	public boolean isBlank() {
		return blank;
	}

	/**
	 * True only when all three strings are empty; a blank spacer has null fields, so it is not
	 * empty.
	 */
	public boolean isEmpty() {
		return "".equals(label) && "".equals(amount) && "".equals(detail);
	}
}
