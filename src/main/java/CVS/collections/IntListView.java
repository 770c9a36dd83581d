package CVS.collections;

import CVS.LifecycleObject;

/*
 * View on an IntList defined by a start index and an end index.
 * Useful when you don't like copying and just need a 'slice' of an intlist.
 * 
 * @see IntList
 */
public class IntListView extends LifecycleObject {
	private IntList list;
	private int start;
	private int end; // exclusive
	
	protected IntListView(IntList l) {
		this(l, 0, l.size());
	}
	
	/**
	 * Creates a view on the given IntList from start up to end. Used by the IntList to create views. 
	 */
	protected IntListView(IntList l, int start, int end) {
		this.list = l;
		this.start = start;
		this.end = end;
		
		// end is clamped to start so size is never negative.
		if (this.end < start) this.end = start;
	}
	
	@Override
	protected void release() {
		// After release, size is 0 and get returns Integer.MIN_VALUE.
		list = null;
		start = -1;
		end = -1;
	}
	
	/**
	 * Get the size of this view.
	 * @return int
	 */
	public int size() {
		return (end - start);
	}
	
	/**
	 * Get the ith value in this slice.
	 * @param i int
	 * @return int
	 */
	public int get(int i) {
		// Indexes past the view, and any failure reading the list, yield Integer.MIN_VALUE.
		if (start + i >= end) return Integer.MIN_VALUE;
		
		int v = Integer.MIN_VALUE;
		try {
			v = list.get(start + i);
		}
		catch (Throwable t) {}

		return v; 
	}
	
	public int first() { return get(0); }

	/**
	 * Use for nice logging.
	 * @return String
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
    	s.append(getClass().getName()).append(":[");
    	
    	for (int i=0; i<size(); i++) {
    		s.append(get(i));
    		
    		if (i < size() - 1) s.append(", ");
    	}
    	
    	s.append(']');
    	
    	return s.toString();
	}

	public Object getList() {
		return list;
	}
}
