/*
 * Callbacks BookProxy makes after registering depth data or when a volume table first loads.
 */
package CVS.book.proxy;

public interface ProxyCallback {

    public void onUpdate();

    public void onRefresh();
}
