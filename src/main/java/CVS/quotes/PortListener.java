/*
 * onPortReady receives the port the started process is running on; onStopped signals that it
 * stopped.
 */
package CVS.quotes;

public interface PortListener {

    public void onPortReady(int port);

    public void onStopped();

}
