package CVS.timezonepanel;

import java.util.TimeZone;

/**
 *
 * Items that hold a time zone and a name
 *
 */

interface ZoneItem {

    /**
     * Implemented by ZoneGroup and ZoneEntry. getName feeds sorting.
     */
    public TimeZone getZone();

    public boolean containsZone(TimeZone zone);

    public String getName();
}
