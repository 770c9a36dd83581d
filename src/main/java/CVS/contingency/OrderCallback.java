/*
 * Declares a single no-argument hook, onComplete, for implementers to receive a completion notice.
 */
package CVS.contingency;

public interface OrderCallback 
{
	public void onComplete();
}
