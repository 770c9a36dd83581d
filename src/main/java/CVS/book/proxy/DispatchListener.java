/*
 * Callbacks an EventDispatcher invokes when its change, update or reset flags fire.
 */
package CVS.book.proxy;

public interface DispatchListener {

    public void onChanged();

    public void onUpdated();

    public void onReset();

}
