package CVS.cache;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;

/**
 * Defines a single DOM request
 */

class Request extends LifecycleObject
{
    /**
     * The item we are currently fetching from the server
     */
    private Contract symbol;

    /**
     * The type of request made
     */
    private BookMode type;

    /**
     * The result that we were returned by the server
     */
    private DomBook result;

    /**
     * A flag that indicates when this request is done
     */
    private boolean done;

    /**
     * Construct a new request
     *
     * @param owner
     * @param symbol
     * @param type
     */
    public Request(DomCache owner, Contract symbol, BookMode type)
    {
        super();

        // The owner is not kept.
        this.symbol = symbol;
        this.type = type;
    }

    /**
     * Release all of the resources used by the request
     */
    @Override
    public void release()
    {
        if (isReleased2())
            return;

        // Clearing the fields drops the references, so the getters return null after release.
        symbol = null;
        type = null;
        result = null;
        
        super.release();
    }

    /**
     * @return the symbol being requested
     */
    public Contract getSymbol()
    {
        return symbol;
    }

    /**
     * @return the type of book being requested
     */
    public BookMode getType()
    {
        return type;
    }

    /**
     * @return the result that was returned to us by the server
     */
    public DomBook getResult()
    {
        return result;
    }

    /**
     * Sets the result that was returned to us by the server
     *
     * @param result
     */
    public void setResult(DomBook result)
    {
        // This may be null when the server reply has no entry for the symbol.
        this.result = result;
    }

    /**
     * Marks this request as done and ready to be returned
     */
    public void markDone()
    {
        // The submitter sets the result before calling this, and fetch polls isDone before reading
        // the result.
        done = true;
    }

    /**
     * Checks to see if we are all done with this request
     *
     * @return true, if this request is done
     */
    public boolean isDone()
    {
        // Cancel requests are marked done without a result, so their getResult stays null.
        return done;
    }
}
