/*
 * Callback interface receiving a new size value as an int.
 */
package CVS.trade.ticket;

public interface SizeListener {

    void onSizeChanged(int newSize);

}
