/*
 * Indexed access to DailyBarRecord bars and delay counts by key, plus a release call.
 */
package CVS.quotes;

public interface ReportBarReader
//==================================
{
    int getDelayedCount(DelayField delayField);

    int getBarCount();

    DailyBarRecord getBarRecord(int index);

    void release();

}
