package CVS.quotes;

import java.util.Objects;

/**
 * Class InactivityTimeout configures the inactivity timeout
 * parameters.
 */
public class InactivityTimeout
{
    private long timeout;

    /**
     * The config must be non-null; it is checked but not stored.
     */
    InactivityTimeout(ServerConfig config, long timeout)
    {
        super();

        Objects.requireNonNull(config);
        this.timeout = timeout;
    }

    /**
     * Get the timeout.
     * @return the timeout
     */
    public long getTimeout()
    {
        return this.timeout;
    }
}
