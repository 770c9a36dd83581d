/*
 * Builds the set of time-zone ids the JVM offers. It keeps only region-style ids that contain a
 * slash, and drops SystemV and Etc entries plus a fixed list of named ids.
 */
package CVS.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class TimeZones {

    // eliminam id-urile de fus orar care nu sunt necesare
    public static Set getZoneIds() {
        String[] ids = TimeZone.getAvailableIDs();
        List list = Arrays.asList(ids);
        ArrayList keepList = new ArrayList();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            String id = (String) it.next();
            // Ids without a slash, such as UTC, are dropped here.
            if (id.contains("/")) {
                if (!id.contains("SystemV") &&
                        !id.contains("Etc")) {
                    if (!id.equals("Australia/LHI") &&
                            !id.equals("Australia/NSW") &&
                            !id.equals("US/Pacific-New") &&
                            !id.equals("Brazil/East") &&
                            !id.equals("Mideast/Riyadh87") &&
                            !id.equals("Mideast/Riyadh88") &&
                            !id.equals("Mideast/Riyadh89") &&
                            !id.equals("Canada/Central") &&
                            !id.equals("US/Central") &&
                            !id.equals("Brazil/West") &&
                            !id.equals("Europe/Kiev"))
                    {
                        keepList.add(id);
                    }
                }
            }
        }
        // The HashSet removes duplicates but has no order, so callers must sort it if they need a
        // stable list.
        Set zoneIds = new HashSet(keepList);
        return zoneIds;
    }
}
