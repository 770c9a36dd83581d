/*
 * Stacks print elements one below the other on a page and paints them in the order they were
 * added. addItem and addWithSeparator place each element at origin.x and the running currentY,
 * then advance currentY by the element's height. A gap of SymbolPrintable.defaultRows goes between
 * elements. fitsOnPage estimates the room a candidate would need and compares it with maxHeight
 * without adding anything.
 */
package CVS.contract;

import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Lays out the rows of one page one below the other
 * and paints them
 */
class PageLayout 
{
	private ObjectList items ;
	/**
	 * Next free y position. Only origin.x is used for placement, so origin.y is never added to it.
	 */
	private int currentY ;
	/**
	 * Limit that fitsOnPage compares currentY plus the needed room against.
	 */
	private int maxHeight ;
	private int width ;
	private Point origin ;
	private Graphics graphics ;
	final PrintColumn context ;
	
	public PageLayout(PrintColumn context, int initialHeight, int width, Point origin, Graphics graphics)
	{
		if(context == null)
			throw new NullPointerException() ;
		
		this.context = context ;
		this.items = new ObjectList(1) ;
		this.currentY = 0 ;
		this.maxHeight = initialHeight ;
		this.width = width ;
		this.graphics = graphics ;
		this.origin = origin ;
	}
	
	public void clear()
	{
		items.release() ;
	}
	
	public void addItem(PrintElement item)
	{
		this.appendItem(item) ;
	}
	
	public void addWithSeparator(PrintElement item)
	{
		// A separator goes only between elements, so the first element on a page gets none.
		if(items.size() > 0)
		{
			SeparatorItem seperator = new SeparatorItem(this.context.printer, width, graphics) ;
			appendItem(seperator) ;
		}
		appendItem(item) ;
	}
	
	private void appendItem(PrintElement item)
	{
		// Every element but the first is preceded by a defaultRows gap. With gap g and heights 10
		// then 20, the first lands at 0, the second at 10+g, and currentY ends at 30+g.
		if(items.size() > 0)
		{
			currentY += SymbolPrintable.defaultRows ;
		}
		item.setPosition(new Point(origin.x, currentY)) ;
		items.add(item) ;
		currentY += item.getHeight() ;
		
		
	}
	
	/**
	 * Check whether there is more space for the next item
	 * 
	 */
	public boolean fitsOnPage(PrintElement item)
	{
		boolean result = true ;
		int delta = 0 ;
		// Types not listed leave delta at 0, so they fit as long as currentY has not passed
		// maxHeight.
		switch(item.getType())
		{
		case Symbol:
			// Mirrors appendItem, adding the gap only when the page already holds an element.
			delta = item.getHeight() + (items.size() > 0 ? SymbolPrintable.defaultRows : 0) ;
		break ;
		
		case Title:
			delta = item.getHeight() + context.printer.fonts.getSmallSize() ; //each new row is put at the row gap
		break ;
		
		case Separator:
			// A separator needs room beyond its own height, namely the large plus the small font
			// size.
			delta = item.getHeight() + context.printer.fonts.getLargeSize() + context.printer.fonts.getSmallSize() ;
		break ; 
		}
		
		
		// The comparison is strict, so an element that exactly reaches maxHeight still fits.
		if(currentY + delta > maxHeight)
		{
			result = false ;
		}
		
		return result ;
	}
	
	public void paint(Graphics g)
	{
		for(int index = 0 ; index < this.items.size() ; index++)
		{
			PrintElement item = (PrintElement)items.get(index) ;
			item.paint(g) ;
		}
		
	}
}
