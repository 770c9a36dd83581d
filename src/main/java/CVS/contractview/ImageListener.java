package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.FutureMonthCode;

/**
 * A strip month range, from its low to its high month, with the strip legs found for each
 * trade date (a year and month key).
 */
class ImageListener
{
    private FutureMonthCode high;
    private FutureMonthCode low;
    private ObjectList dates = new ObjectList(1);
    private ObjectList strips = new ObjectList(1);

    public ImageListener(FutureMonthCode high, FutureMonthCode low)
    {
        this.high = high;
        this.low = low;
    }

    public FutureMonthCode getHigh()
    {
        return high;
    }

    public FutureMonthCode getLow()
    {
        return low;
    }

    /** The first month of the range. */
    public FutureMonthCode getStart()
    {
        return low;
    }

    /** The last month of the range. */
    public FutureMonthCode getEnd()
    {
        return high;
    }

    /**
     * Sets the legs of the strip for the given trade date, replacing any set before.
     */
    public void update(StripKey date, ObjectListView legs)
    {
        int index = indexOf(date);
        if (index < 0)
        {
            dates.add(date);
            strips.add(legs);
        }
        else
        {
            strips.set(legs, index);
        }
    }

    /** The trade dates of this range, in the order they were added. */
    public ObjectListView getDates()
    {
        return dates.getView();
    }

    /** The legs of the strip for the given trade date; empty when there are none. */
    public ObjectListView getStripsFor(StripKey date)
    {
        int index = indexOf(date);
        if (index < 0)
            return new ObjectList(0).getView();
        return (ObjectListView) strips.get(index);
    }

    private int indexOf(StripKey date)
    {
        for (int i = 0; i < dates.size(); i++)
        {
            StripKey key = (StripKey) dates.get(i);
            if (key.getFirst().equals(date.getFirst()) && key.getSecond().equals(date.getSecond()))
                return i;
        }
        return -1;
    }

    @Override
    public String toString()
    {
        return low + " - " + high;
    }
}
