/*
 * Tests a range and name pair against IntervalPresets.defaultIntervals.
 */
package CVS.chart;

/**
* Checks whether an entry collides with one of the default intervals.
*/
public class SeriesUtils
{
    public static boolean isUniqueEntry(NamedItem entry)
    {
        // A null entry counts as not unique.
        if (entry == null)
            return false;
        
        return isUnique(entry.getRange(), entry.getName());
    }

    /**
     * Returns false at the first preset matching both name and range; a null name matches none,
     * since equals(null) is false.
     */
    public static boolean isUnique(int dimension, String name)
    {
        boolean isUnique = true;
        NamedItem[] intervals = IntervalPresets.defaultIntervals;
        for (int i = 0; i < intervals.length; i++)
        {
            NamedItem interval = intervals[i];
            String intervalName = interval.getName();
            int intervalKey = interval.getRange();
            if (intervalName.equals(name) && intervalKey == dimension)
            {
                isUnique = false;
                break;
            }
        }
         
        return isUnique;
    }
}
