/*
 * Orders overlay id strings by the number that OverlayManager.parseOverlayNo reads after the
 * "overlay_no_" prefix.
 */
package CVS.chart;

import CVS.util.ObjectComparator;

import java.util.Objects;

//==============================================================================
class OverlayIdComparator implements ObjectComparator
{
    OverlayIdComparator(OverlayManager manager)
    {
        Objects.requireNonNull(manager);
    }

    //----------------------------------------------------
    @Override
    public int compare(Object id1, Object id2)
    {
        String s1 = (String)id1, s2 = (String)id2;

        int o1 = Integer.valueOf(OverlayManager.parseOverlayNo(s1));
        int o2 = Integer.valueOf(OverlayManager.parseOverlayNo(s2));

        // If either side parses to -1, the result is -1 in both argument orders. For example, "No
        // Id Allocated" compared with "overlay_no_2", either way round, gives -1.
        if (o1 == -1 || o2 == -1)
            return -1;

        if (o1 == o2)
            return 0;
        else if (o1 < o2)
            return -1;
        else
            return 1;
    }
}
// EOF
