/*
 * Receives a pad button's command string on a left or right click.
 */
package CVS.orderentry.support;

public interface PadActionListener
{
    public void onLeftClick(String s);
    public void onRightClick(String s);
}
