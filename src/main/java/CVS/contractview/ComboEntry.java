/*
 * Holds one selectable spread choice: the from and to contracts plus an option root, with a
 * display label that is built once in the constructor and returned by toString for the combo box.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.contract.OptionRoot;
import CVS.util.StringBuilderPool;

import java.util.Objects;

class ComboEntry {

	private Contract from;
	private Contract to;
	private OptionRoot type;
	private String label;

	public ComboEntry(SpreadSelectorPanel panel, Contract sp1, Contract sp2,
			OptionRoot type) {
		Objects.requireNonNull(panel);

		this.from = sp1;
		this.to = sp2;
		this.type = type;

		// The label is month name, space, year modulo 100, space, root name; a year ending in 07
		// prints as 7, because the remainder is appended as an int with no zero padding.
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			// month, two-digit year and type name
			sb.append(sp1.getPricing().getMonthName());
			sb.append(' ');
			sb.append(sp1.getSettings().getYear() % 100);
			sb.append(' ');
			sb.append(type.getName());

			label = sb.toString();
		} catch (Throwable t) {
			// Any failure while building the label, such as a missing pricing, settings or type,
			// falls back to the from contract's name.
			label = sp1.getName();
		}
		// The builder goes back to the pool after either path.
		StringBuilderPool.recycle(sb);
	}

	@Override
	public String toString() {
		return label;
	}

	public Contract getFrom() {
		return from;
	}

	public Contract getTo() {
		return to;
	}

	public OptionRoot getType() {
		return type;
	}
}
