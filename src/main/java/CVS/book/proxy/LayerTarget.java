/*
 * Refreshed after each layer copy, and told the market price before and after.
 */
package CVS.book.proxy;

public interface LayerTarget
{
    void refresh();
    void onValueChanged(double before, double after);
}
