/*
 * Holds one bid and one ask BookLevel, both created with the pair and never replaced.
 */
package CVS.book.proxy;

class LayerPair
{
    private BookLevel bidBook = new BookLevel();
    private BookLevel askBook = new BookLevel();

    public LayerPair()
    {
    }

    public BookLevel getBidBook()
    {
        return bidBook;
    }

    public BookLevel getAskBook()
    {
        return askBook;
    }
}
