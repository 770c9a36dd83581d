package CVS.contract;

/** 
 An object that can be started, stopped and reset.
*/
public interface Lifecycle
{
    /**
     * None of the three operations takes arguments or returns a result.
     */
    public void start();
    public void stop();
    public void reset();
}
