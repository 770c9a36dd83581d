/*
 * Callbacks a partition receives when fragments are inserted, removed, updated, moved or cleared,
 * plus its thickness and orientation.
 */
package CVS.chart;

interface Partition {
	
	public void onInsert(int idx, int fragments);

	public void onRemove(int idx, int fragments);
	
	public void onUpdate(int idx, int fragments);
	
	public void clear();
	
	public void onMove(int from, int to);
	
	public void setThickness(int thickness);
	
	public Orientation2 getOrientation();
}
