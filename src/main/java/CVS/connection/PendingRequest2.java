package CVS.connection;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * An object that implements the {@link ValidationContext} interface. Used to
 * represent a pending request.
 */
class PendingRequest2 implements ValidationContext
{
    private String id;
    private boolean done;
    private boolean success;
    private ObjectList result;

    /**
     * Constructor
     * 
     * @param id
     *            - The id of the pending request
     */
    public PendingRequest2(ServerRequestHandler listener, String id)
    {
        // A null listener throws NullPointerException at once. The id is stored as given.
        Objects.requireNonNull(listener);
        this.id = id;
        success = false;
        done = false;
        result = null;
    }

    /**
     * Is the request still pending or done
     * 
     * @return true if the request has been processed, false otherwise
     */
    public boolean isDone()
    {
        // Starts false. ResponseBuilder keeps polling this until it returns true.
        return done;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public ObjectListView getResult()
    {
        return result.getView();
    }
}
