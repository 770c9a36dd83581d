/*
 * Receives the success or failure of extensions manager initialization.
 */
package CVS;

public interface InitCallback
{
    void onInitComplete(boolean updatesAvailable);

    void onInitFail(Throwable t);
}
