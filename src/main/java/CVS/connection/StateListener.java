/*
 * Callbacks for the start, progress updates and end of an operation.
 */
package CVS.connection;

public interface StateListener {
	
	public void onStart();
	
	public void onUpdate();
	
	public void onEnd();

}
