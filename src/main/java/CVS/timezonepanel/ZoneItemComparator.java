/*
 * Orders ZoneItem values by raw UTC offset, then by name ignoring case. It falls back to comparing
 * toString text whenever either value is not a ZoneItem or lacks a zone or a name.
 */
package CVS.timezonepanel;

import CVS.util.ObjectComparator;

import java.util.TimeZone;

/**
 *
 * Sort by raw offset first and then by name
 *
 */

class ZoneItemComparator implements ObjectComparator {

    @Override
    public int compare(Object o1, Object o2) {
        if ((o1 instanceof ZoneItem) && (o2 instanceof ZoneItem)) {
            ZoneItem zoneItem1 = (ZoneItem) o1;
            ZoneItem zoneItem2 = (ZoneItem) o2;

            TimeZone zone1 = zoneItem1.getZone();
            TimeZone zone2 = zoneItem2.getZone();

            if (zone1 != null && zone2 != null) {
                // Ascending by raw offset, so a -05:00 item sorts before a +01:00 item.
                if (zone1.getRawOffset() > zone2.getRawOffset()) {
                    return 1;
                } else if (zone1.getRawOffset() < zone2.getRawOffset()) {
                    return -1;
                } else {

                    String name1 = zoneItem1.getName();
                    String name2 = zoneItem2.getName();

                    if (name1 != null && name2 != null) {
                        return name1.compareToIgnoreCase(name2);
                    }
                }
            }

        }

        // Also reached when offsets tie but either name is null.
        return o1.toString().compareToIgnoreCase(o2.toString());
    }

}
