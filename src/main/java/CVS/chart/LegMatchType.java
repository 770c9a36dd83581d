/*
 * Ways of lining up spread legs. Each way lists the bar-period keywords it applies to and a
 * display label. findMatching collects, in declaration order, every constant whose keywords
 * contain a given key.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public enum LegMatchType {

    /**
     * Order matters: findMatching keeps it, and the first match is the default in LegMatchSetting.
     */
    DATE(new String[] { "day", "week", "month", "quarterly" }, "Date"), //$NON-NLS-1$
    TIME(new String[] { "intraday", "tick", "volume", "pchange", "prange" }, "Time"), //$NON-NLS-1$;
    MINUTE_IN_DAY(new String[] { "intraday" }, "Minute In Day"), //$NON-NLS-1$;
    DAY_IN_YEAR(new String[] { "day" }, "Day In Year"), //$NON-NLS-1$;
    WEEK_IN_YEAR(new String[] { "week" }, "Week In Year"), //$NON-NLS-1$;
    MONTH_IN_YEAR(new String[] { "month" }, "Month In Year"), //$NON-NLS-1$;
    QUARTER_IN_YEAR(new String[] { "quarterly" }, "Quarter In Year"); //$NON-NLS-1$;

    private ObjectList keywords;
    private String label;

    LegMatchType(String[] keyArray, String str) { 
        keywords = new ObjectList(keyArray.length);
        for (int i = 0; i < keyArray.length; i++)
            keywords.add(keyArray[i]);
        label = str;
    }

    public ObjectListView getKeywords() {
        return keywords.getView();
    }

    @Override
    public String toString() {
        // The label is returned as the name, and callers use it as a message key and a button
        // caption.
        return label;
    }

    /**
     * Example: "intraday" gives TIME then MINUTE_IN_DAY, and a key listed by no constant gives an
     * empty view.
     */
    static ObjectListView findMatching(String key) {
        ObjectList help = new ObjectList(2);
        LegMatchType[] values = LegMatchType.values();
        for (int i = 0; i < values.length; i++) {
            LegMatchType item = values[i];
            if (item.getKeywords().indexOfEqual(key) >= 0)
                help.add(item);
        }
        return help.getView(); 
    }
}
