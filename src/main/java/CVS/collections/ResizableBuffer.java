/*
 * Holds a grid of on/off flags addressed by row and column, starting as a LongBitGrid and
 * switching to a BooleanGrid once ensureCapacity asks for more than 64 columns. store and covers
 * go straight to whichever grid is current.
 */
package CVS.collections;

import CVS.LifecycleObject;

/**
 * A flexible grid of flags.
 * Switches to another grid implementation when more than 64 columns are needed.
 */
public class ResizableBuffer extends LifecycleObject {

	private BitGrid buffer;
	
	public ResizableBuffer() {
		this.buffer = new LongBitGrid();
	}
	
	@Override
	public void release() {
		if (isReleased2())
			return;
		this.buffer.release();
		super.release();
	}
	
	public void clear() {
		this.buffer.clear();
	}
	
	public void ensureCapacity(int rows, int columns) {
		// Resizes only when a dimension grows; a grid already big enough is left as is.
		if ((this.buffer.getRows() < rows) || (this.buffer.getCols() < columns)) {
			if ((this.buffer instanceof LongBitGrid) && (columns > 64)) {
				this.buffer.release();
				this.buffer = new BooleanGrid();
			}
			this.buffer.resize(rows, columns);
		}
	}
	
	public void store(int row, int column) {
		this.buffer.set(row, column);
	}
	
	public boolean covers(int row, int column) {
		return this.buffer.get(row, column);
	}
}
