/*
 * Plain holder of enabled and visible flags plus an integer limit.
 */
package CVS.quotes;

public class SessionOptions
{
    public boolean enabled;
    public boolean visible;
    public int limit;
}
