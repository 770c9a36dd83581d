package CVS.cache;

import CVS.LifecycleObject;
import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;
import CVS.util.DateTime;

/**
 * Keeps a set of values for the purpose of displaying a mini-chart.
 * It can also be saved to the disc.
 */

public class ChartData extends LifecycleObject
{
    /**
     * The date of the chart data
     */
    private DateTime date;

    /**
     * The price values of the chart
     */
    private DoubleList values;

    /**
     * Construct a new ChartData instance
     *
     * @param date
     * @param source the values to copy
     */
    public ChartData(DateTime date, DoubleSlice source)
    {
        super();

        this.date = date;
        // The values are copied into a list this instance owns, so the caller may close its source
        // afterwards.
        values = new DoubleList(source.size());
        values.addAll(source);
    }

    /**
     * Release all of the resources owned by this instance
     */
    @Override
    public void release()
    {
        // This guard makes release idempotent, so the owned list is closed only once.
        if (isReleased2())
            return;

        values.close();
        super.release();
    }

    /**
     * @return the date of this chart
     */
    public DateTime getDate()
    {
        return date;
    }

    /**
     * @return a view for the price values
     */
    public DoubleSlice getValues()
    {
        return values.getView();
    }
}
