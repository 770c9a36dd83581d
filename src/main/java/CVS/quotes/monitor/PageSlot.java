package CVS.quotes.monitor;

/*
 * This class is used for carrying printing regions between the page layout's creation and the actual drawing
 * in the context of a printer object. 
 */
class PageSlot
{
	PageSlot(ColumnPager owner) 
	{
		super();
		// The owner is null-checked but not kept. ColumnPager fills in the fields.
		if (owner == null) throw new NullPointerException();
	}

	int start;
	int offset;
	int length;
	int size;
}
