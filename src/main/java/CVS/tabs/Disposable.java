package CVS.tabs;

/**
 * Interface for classes that need explicit cleanup.
 */
public interface Disposable
{
	/**
	 * Call when the object that implements this interface is no longer
	 * needed, and you'd like to cleanup any resources it might hold.
	 */
	void dispose();
}
