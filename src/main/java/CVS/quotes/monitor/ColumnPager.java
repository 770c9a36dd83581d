package CVS.quotes.monitor;

import java.util.Vector;

/**
 * Instances of this object are used for splitting table columns on several pages.
 * Intended to be used by the quotes table controller.
 */
class ColumnPager
{
	/**
	 * Constructor. Determines the geometry of the pages required by the caller (e.g. a printing engine).
	 * @param maxIndex Maximum indicated page's width (in cells units).
	 * @param rowBlock The values in this vector are the width of the regions to be printed horizontally. Larger
	 * values are cut down to the maxIndex parameter.
	 * @param maxOffset Maximum vertical offset, given as units of the smallest vertical block (e.g. rows).
	 * @param step Vertical block units, in pixels.
	 * @param colsPerPage Horizontal block units, in pixels.
	 */
	public ColumnPager(int maxIndex, Vector<CellData> rowBlock, int maxOffset, int step, int colsPerPage)
	{
		sizes = rowBlock;
		limit = maxIndex;
		total = maxOffset;
		count = step;
		this.step = colsPerPage;
		
		// A null list is treated as empty, which gives a single horizontal page.
		if(sizes == null) sizes = new Vector<CellData>();
		
		for(CellData cell :  sizes) 
		{
			// Each block is capped at maxIndex so that one block never exceeds a page width. This
			// changes the caller's CellData objects in place.
			if(cell.getIndex() > maxIndex) {
				cell.setIndex(maxIndex);
			} //if
		} //for
		
		pages = new Vector<PageSlot>();
		layoutPages();
	} //constructor
	
	/**
	 * Places a page-sized box on a given sheet. Any of the printable regions can be sized easily by changing
	 * the references box size.
	 */
	private void layoutPages()
	{
		pageCount = 1;
		
		int varIndex = 0;
		int offIndex = 0;

		// step must not be zero, or this division throws ArithmeticException. For example, total
		// 100 and step 20 give 5 vertical steps. At least one vertical step is always used.
		int vertSteps = Math.max(1, total/step);
		int currWidth =  count*step;
		// The first band's size is count*step, reduced to vertSteps*step when fewer steps fit. For
		// example, count 8, vertSteps 5 and step 20 give 100.
		if(vertSteps < count) 
		{
			currWidth =  vertSteps*step;
		} //if
		
		PageSlot slot = new PageSlot(this);
		
		slot.size = currWidth;
		slot.length = limit;
		slot.start = 0;
		slot.offset = 0;
		pages.addElement(slot);
		
		int accumulator = 0;
		
		for(int i = 0; i < sizes.size(); i++)
		{
			CellData blockDimension = sizes.elementAt(i);

			accumulator += blockDimension.getIndex();
			varIndex += blockDimension.getIndex();
			
			// When the running width passes limit, the current block opens a new page and the
			// previous page ends just before it. For example, limit 10 and blocks 4, 4, 4 give
			// pages starting at 0 and 8, with lengths 8 and 4.
			if(accumulator > limit)
			{
				pageCount++;
				slot = new PageSlot(this);
				slot.length = limit;
				slot.size = currWidth;
				slot.start = varIndex - blockDimension.getIndex();
				slot.offset = 0;
				pages.addElement(slot);
				
				// pageCount - 2 is the page just before the one added above.
				slot = pages.elementAt(pageCount - 2);
				slot.length = accumulator - blockDimension.getIndex();
				accumulator = blockDimension.getIndex();
			} //if
		} //for
		
		(pages.elementAt(pageCount - 1)).length = accumulator;

		// Only the first band of pages is cloned. pageSteps is fixed before pageCount grows.
		int pageSteps = pageCount;
		int pageFactor = 0;
		offIndex = vertSteps;
		
		// While the covered vertical steps are fewer than count, each page is cloned with a
		// further vertical offset, and the last band is cut to the steps left. For example, count
		// 8 and vertSteps 5 add one band of 3 steps at offset 5*step. As vertSteps is at least
		// 1, this loop always ends.
		for(int i = 1; vertSteps*i < count; i++)
		{
			int subWidth =  vertSteps;
			if(subWidth >= count - offIndex) 
			{
				subWidth =  count - offIndex;
			} //if
			offIndex +=  subWidth;
			pageFactor += vertSteps*step;
			for(int j = 0; j < pageSteps; j++)
			{
				slot = pages.elementAt(j);
				PageSlot cloneSlot = new PageSlot(this);
				cloneSlot.length = slot.length;
				cloneSlot.size = subWidth*step;
				cloneSlot.start = slot.start;
				cloneSlot.offset = pageFactor;
				pages.addElement(cloneSlot);
				pageCount++;
			} //for
		} //for
	} //layoutPages
	
	/**
	 * This service gets specific characteristics of a specified rectangular region, given as a valid page index for 
	 * the current geometry layout.
	 * @param idx A page index. Valid values range starts from the first page, inclusive, to the latest, inclusive.
     * @return The starting index of the region, expressed in row's units.
	 */
	public int getStart(int idx)
	{
		int start=0;

		// An out-of-range index returns 0 instead of throwing.
		try { start = pages.elementAt(idx).start; }
		catch(ArrayIndexOutOfBoundsException ae) { /*do nothing*/ }
		return start;
	}
	
	/**
	 * @see getStart
	 * @return Offset related to the region's position on a rectangular sheet, expressed in pixels.
	 */
	public int getOffset(int idx) {
		int offset = 0;

		try { offset = pages.elementAt(idx).offset; }
		catch(ArrayIndexOutOfBoundsException ae) { /*do nothing*/ }
		return offset;
	}
	
	/**
	 * @see getStart
	 * Number of columns in the region, expressed in standard width cells.
	 */
	public int getLength(int idx)
	{
		// An out-of-range index falls back to limit.
		int length = limit;

		try { length = pages.elementAt(idx).length; }
		catch(ArrayIndexOutOfBoundsException ae) { /*do nothing*/ }
		return length;
	}
	
	/**
	 * @see getStart
	 * @return The region's height, in cells units.
	 */
	public int getSize(int idx)
	{		
		// An out-of-range index falls back to total, not to a page size.
		int size = total;

		try { size = pages.elementAt(idx).size; }
		catch(ArrayIndexOutOfBoundsException ae) { /*do nothing*/ }
		return size;
	}
	
	/**
	 * As the layout is immutable after construction, any starting processes should query it for its resulting total
	 * pages count.
	 * @return The total number of rectangular regions on which a printable representation must be split.
	 */
	public int getPageCount() { return pageCount; }
	
	private Vector<CellData> sizes;
	private int limit;
	private int total;
	private int count;
	private int step;
	private int pageCount;
	private Vector<PageSlot> pages;
}
