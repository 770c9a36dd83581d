package CVS.collections;

import java.util.Objects;

/**
 * A range of items on an array.
 */
class ArraySpan implements ArrayRange {

	private int start;
	private int end;
	private Object[] array;
	
	/**
	 * The owner is only checked for non-null and is not kept. The span reads the array and bounds
	 * given at creation.
	 */
	public ArraySpan(Queue2 owner, Object[] array, int start, int end) {
		Objects.requireNonNull(owner);
		this.array = array;
		this.start = start;
		this.end = end;
	}

	@Override
	public Object[] getArray() {
		return this.array;
	}

	@Override
	public int getStart() {
		return this.start;
	}

	// Index of the last item, inclusive
	@Override
	public int getEnd() {
		// Because end is exclusive, an empty span has getEnd() one below getStart().
		return this.end - 1;
	}

	
}
