/*
 * Callback that receives the StripKey passed to DateSelector.notifyDate.
 */
package CVS.contractview;

public interface DateListener
{
    void onDate(StripKey date);
}
