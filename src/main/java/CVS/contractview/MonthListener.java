/*
 * Callback that receives the ImageListener passed to MonthSelector.notifyMonth.
 */
package CVS.contractview;

public interface MonthListener
{
    void onMonth(ImageListener month);
}
