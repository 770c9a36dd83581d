package CVS.connection;

/**
 * Container class for program options.
 */
public class Options
{
    /**
     * Plain public flags read and written directly; only enabled starts true.
     */
    public boolean verbose = false;

    public boolean debug = false;

    public boolean tracing = false;

    public boolean enabled = true;
}
