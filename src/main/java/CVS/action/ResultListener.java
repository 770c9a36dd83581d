/*
 * Callback that receives each ActionResult an action reports while performing.
 */
package CVS.action;

public interface ResultListener {

	void onResult(ActionResult result);

}
