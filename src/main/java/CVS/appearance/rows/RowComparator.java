/*
 * Orders ReportRow objects by timestamp, newest first. A null target sorts after the source, and
 * any failure, such as a null source or an argument that is not a ReportRow, counts as equal.
 */
package CVS.appearance.rows;

import CVS.util.ObjectComparator;

class RowComparator implements ObjectComparator
{
    public RowComparator()
    {
    }

    @Override
    public int compare(Object aSource, Object aTarget)
    {
        try
        {
            if (aTarget == null)
                return -1;
            Long sourceKey = ((ReportRow)aSource).getTimestamp();
            Long targetKey = ((ReportRow)aTarget).getTimestamp();
            // Negating the natural order puts later timestamps first: a source of 2000 against a
            // target of 1000 gives -1.
            return -(sourceKey.compareTo(targetKey));
        }
        catch (Exception ee)
        {
            return 0;
        }
    }
}
