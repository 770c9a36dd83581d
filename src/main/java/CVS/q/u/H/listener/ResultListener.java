/*
 * Callback that receives each Result together with the id of its request.
 */
package CVS.q.u.H.listener;

public interface ResultListener {
	
	public void onResult(String requestId, Result result);
	
}
