package CVS.M.pages;

/**
 * A thematic enumeration for order entry item sort orders.
 *
 */
public class SortOrder2 {

    /**
     * These four are the only instances, because the constructor is private. fromNames and parse
     * return only these.
     */
    public static final SortOrder2 timeAscending = new SortOrder2(SortField.TIME, SortDirection.ASCENDING);
    public static final SortOrder2 timeDescending = new SortOrder2(SortField.TIME, SortDirection.DESCENDING);
    public static final SortOrder2 accountAscending = new SortOrder2(SortField.ACCOUNT, SortDirection.ASCENDING);
    public static final SortOrder2 accountDescending = new SortOrder2(SortField.ACCOUNT, SortDirection.DESCENDING);

    /**
     * The shared array is returned as is by getAll.
     */
    private static SortOrder2[] all = {timeAscending, timeDescending, accountAscending,accountDescending};

    private SortField sortField;
    private SortDirection direction;

    private SortOrder2(SortField sortField, SortDirection direction) {
        this.sortField = sortField;
        this.direction = direction;
    }

    public static SortOrder2 defaultOrder() {
        return timeAscending;
    }

    public static SortOrder2[] getAll() {
        return all;
    }

    /**
     * Parses a SortOrder element from a string.
     * @param value Text
     * @return SortOrder2 object
     */
    public static SortOrder2 parse(String value) {
        // Any failure while parsing yields the default order instead of an exception.
        try {
            if (value == null || value.length() == 0) {
                return defaultOrder();
            }

            int x = value.indexOf(' ');
            // No space, or a leading space, gives the default. For example "Time" or " Time" both
            // give time ascending.
            if (x <= 0) {
                return defaultOrder();
            }

            String fieldName = value.substring(0, x);
            String directionName = SortDirection.ASCENDING.label;
            // A trailing space with no direction, as in "Time ", falls back to ascending.
            if (x + 1 < value.length()) {
                directionName = value.substring(x + 1);
            }

            // Names are matched case-insensitively, so "time descending" gives timeDescending.
            return SortOrder2.fromNames(fieldName, directionName);

        } catch (Throwable t) {
            return defaultOrder();
        }
    }

    /**
     * Returns the SortOrder2 object given its name
     * @param fieldName  field name id
     * @param directionName direction name id
     * @return SortOrder object
     */
    public static SortOrder2 fromNames(String fieldName, String directionName) {
        SortField field = SortField.parse(fieldName);
        SortDirection dir = SortDirection.parse(directionName);

        // An unknown field gives the default order, whatever the direction.
        if (field == null) {
            return defaultOrder();
        }

        if (dir == null) {
            dir = SortDirection.ASCENDING;
        }


        // dir is never null here, so each case returns before reaching the next.
        switch (field) {
            case TIME:
                if (SortDirection.ASCENDING == dir) {
                    return timeAscending;
                } else if (SortDirection.DESCENDING == dir) {
                    return timeDescending;
                }
            case ACCOUNT:
                if (SortDirection.ASCENDING == dir) {
                    return accountAscending;
                } else if (SortDirection.DESCENDING == dir) {
                    return accountDescending;
                }
        }

        return defaultOrder();
    }

    /**
     * Returns the default string representation of this element, which
     * is intended for humans.
     */
    @Override
    public String toString() {
        // This text is localized and is not accepted by parse. Use toKey for a round trip.
        return String.format("%s %s", sortField.getDisplayName(), direction.getDisplayName());
    }

    /**
     * Returns a key to this element, which is <b>not</b> intended
     * for human consumption.
     * @return String
     */
    public String toKey() {
        // For example, "Time Descending" is what parse and fromNames turn back into
        // timeDescending.
        return String.format("%s %s", sortField.label, direction.label);
    }


    /**
     * No state, so equality is identity.
     * @param obj object
     * @return boolean whether equals
     */
    @Override
    public boolean equals(Object obj) {
        // Identity works because only the four constants above exist. hashCode keeps the identity
        // default, consistent with this.
        return this == obj;
    }

    public SortField getSortField() {
        return sortField;
    }

    public SortDirection getDirection() {
        return direction;
    }


    public String getLabel() {
        return toString();
    }
}
