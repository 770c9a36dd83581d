/*
 * Represents zone ids that share one raw offset and one region, as built by
 * TimeZoneRegistry.getAllGroups. The constructor takes the first id's TimeZone as the group's
 * zone, then builds a title such as (UTC+01:00) and a label of distinct city names, sampling the
 * ids when there are more than four. containsZone checks membership by exact id, and getName
 * returns the label, so ZoneItemComparator orders groups at the same offset by their cities.
 */
package CVS.timezonepanel;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.TimeZone;

/**
 *
 * ZoneGroup represents a timezone offset and the list of cities sharing it
 *
 */

class ZoneGroup extends LifecycleObject implements ZoneItem {

    /**
     * Zone of the first id; it stands for the whole group because every id in the list shares its
     * raw offset.
     */
    private TimeZone zone;

    private ObjectList zoneIds;

    /**
     * Offset text from getOffsetLabel, e.g. (UTC+01:00).
     */
    private String title;

    /**
     * Comma-separated city names with spaces for underscores, e.g. Amsterdam, Berlin, Brussels.
     */
    private String label;

    //------------------------------------------------------------------------

    public ZoneGroup(ObjectList zoneIds) {
        super();
        try {
            // Set first because loadZone and buildLabel both read it; loadZone runs before
            // buildLabel because the title comes from getZone.
            this.zoneIds = zoneIds;

            loadZone();

            buildLabel();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Contructor");
        }
    }

    //------------------------------------------------------------------------

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }

        super.release();

        zone = null;

        zoneIds = null;
    }

    //------------------------------------------------------------------------

    private void loadZone() {
        // The zone stays null for an empty list.
        if (zoneIds != null && zoneIds.size() > 0) {
            zone = TimeZone.getTimeZone((String) zoneIds.first());
        }
    }

    //------------------------------------------------------------------------

    /**
     * Take a list of city ids and list only city names except repeated
     */
    private void buildLabel() {
        try {
            String offset = TimeZoneRegistry.getOffsetLabel(getZone());
            if (offset == null) {
                this.title = "";
                this.label = "";
            } else {
                this.title = offset;
                StringBuilder zoneRepresentation = StringBuilderPool.borrow();

                ObjectList data = zoneIds;

                if (zoneIds.size() > 4) { // select data sample when too many cities sharing the same timezone
                    data = sampleZones(data);
                }

                for (String zoneId : (Iterable<String>) data) {
                    String cityName = TimeZoneRegistry.getCityName(zoneId);
                    // Skips a city whose name already appears anywhere in the text built so far;
                    // the check uses the raw name, before underscores are replaced.
                    if (zoneRepresentation.indexOf(cityName) == -1) {
                        zoneRepresentation.append(cityName + ", ");
                    }
                }

                // Strips the ", " left after the last name.
                zoneRepresentation.delete(zoneRepresentation.length() - 2,
                        zoneRepresentation.length());
                this.label = zoneRepresentation.toString().replaceAll("_", " ");
                StringBuilderPool.recycle(zoneRepresentation);

            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Calculating time zones representation");
        }
    }

    //------------------------------------------------------------------------

    private ObjectList sampleZones(ObjectList data) {
        try {
            ObjectList resultSet = new ObjectList();
            try {
                // A step of size / 3 picks ids spread over the list. With 6 ids the step is 2 and
                // indices 0, 2, 4 are taken; with 10 ids the step is 3 and indices 0, 3, 6, 9 are
                // taken; with 5 ids the step is 1 and all five are kept.
                int delta = data.size() / 3;
                for (int i = 0; i < data.size(); i = i + delta) {
                    resultSet.add((String) data.get(i));
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass());
            }
            return resultSet;
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
            // If this outer step fails, the full list is used instead of a sample.
            return data;
        }
    }

    //------------------------------------------------------------------------

    @Override
    public TimeZone getZone() {
        return zone;
    }

    //------------------------------------------------------------------------

    @Override
    public boolean containsZone(TimeZone zone) {
        boolean contains = false;
        try {
            if (zone != null && zoneIds != null) {
                for (String id : (Iterable<String>) zoneIds) {
                    // Only an exact id match counts; a zone with the same offset but a different
                    // id is not contained.
                    if (zone.getID().equals(id)) {
                        contains = true;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Checking if this continent group contains time zone");
        }

        return contains;
    }

    //------------------------------------------------------------------------

    @Override
    public String toString() {
        if (title == null || label == null) {
            return "";
        } else {
            // Gives text such as (UTC+01:00) Amsterdam, Berlin; the result is empty when
            // buildLabel stopped before setting both fields.
            return title + ' ' + label;
        }
    }

    //------------------------------------------------------------------------

    @Override
    public String getName() {
        return label;
    }

    //------------------------------------------------------------------------

}
