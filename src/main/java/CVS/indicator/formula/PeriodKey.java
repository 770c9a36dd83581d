/*
 * Pairs a bar basis with an offset and compares by value; there are no setters after construction.
 */
package CVS.indicator.formula;

public class PeriodKey {
	private BarBasis basis;
	private int offset;

	public PeriodKey(BarBasis basis, int offset) {
		this.basis = basis;
		this.offset = offset;
	}

	public BarBasis getBasis() {
		return basis;
	}

	public int getOffset() {
		return offset;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof PeriodKey) {
			PeriodKey n = (PeriodKey) other;
			return n.basis == basis && n.offset == offset;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes only the offset, so keys with equal offsets but different bases share a bucket
		// yet still compare unequal.
		return offset;
	}
}
