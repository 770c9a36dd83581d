package CVS.modules.orderentry.requests;

/**
 * An order request as the desktop reports it: its id, a description of the order, and the status
 * the server last gave it.
 */
public class OrderRequest
{
    private final String id;
    private final String description;
    private String status;

    public OrderRequest(String id, String description, String status)
    {
        this.id = id;
        this.description = description;
        this.status = status;
    }

    public String getId()
    {
        return id;
    }

    public String getDescription()
    {
        return description;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    @Override
    public String toString()
    {
        return id + " " + description + " [" + status + "]";
    }
}
