/*
 * Holds the two entries of one book slot; DomBook uses the first as the bid side and the second as
 * the ask side.
 */
package CVS.quotes;

class EntryPair
{
	    private DomEntry first, second;

	    public EntryPair(DomBook book)
		    {
			        first = new DomEntry(book);
			        second = new DomEntry(book);
		    }

	    public DomEntry getFirst()
		    {
			        return first;
		    }

	    public DomEntry getSecond()
		    {
			        return second;
		    }

}
