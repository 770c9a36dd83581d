/*
 * Bundles an intraday filter and a daily filter into one descriptor that can be compared, cloned,
 * and written to or read from XML. Both filters are created with the descriptor and released with
 * it. When both kinds are set, XML output writes only the intraday one, and equality compares
 * whichever kind is set on both sides. fromXml builds a fresh descriptor and sets only the filter
 * named by the type attribute. toXml writes a single filter kind, or returns null if neither is
 * set.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

public class TimeBasedFilterDescriptor extends LifecycleObject {

    /**
     * Both filters receive this descriptor, so they are built while it is constructed, and
     * release() frees them with it.
     */
    private TimeBasedFilters intradayFilter = new TimeBasedFilters(this);
    private DailyFilter dailyFilter = new DailyFilter(this);


    public TimeBasedFilterDescriptor() {
        super();
    }


    @Override
    public void release() {
        if (isReleased2()) {
            // prevent multiple release
            return;
        }

        // The owned filters are released before the descriptor's own release; a second call stops
        // at the guard above, so they are not released twice.
        intradayFilter.release();
        dailyFilter.release();

        super.release();
    }


    public DailyFilter getDailyFilter() {
        return dailyFilter;
    }


    public TimeBasedFilters getIntradayFilter() {
        return intradayFilter;
    }


    @Override
    public boolean equals(Object o) {
        try {
            TimeBasedFilterDescriptor item2 = (TimeBasedFilterDescriptor) o;
            // Intraday state is checked first: when both sides have a configured intraday filter,
            // only those are compared and the daily filters are ignored.
            if (intradayFilter.isConfigured() && item2.getIntradayFilter().isConfigured()) {
                return intradayFilter.equals(item2.getIntradayFilter());
            } else if (dailyFilter.isEnabled() && item2.getDailyFilter().isEnabled()) {
                return dailyFilter.equals(item2.getDailyFilter());
            } else {
                // Otherwise equal only when both flags match. Example: A has only intraday; B has
                // no intraday and daily WORKING_DAYS. The daily branch is skipped because A's
                // daily is off, and this gives false.
                return intradayFilter.isConfigured() == item2.getIntradayFilter().isConfigured()
                        && dailyFilter.isEnabled() == item2.getDailyFilter().isEnabled();
            }
        } catch (Throwable t) {
            // A null or non-descriptor argument ends up here and gives false.
            ErrorReporter.report(t, getClass(), "time based filter descriptor - equals");
            return false;
        }
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equal descriptors may differ in either filter, so no filter state enters the hash.
        return prime * result;
    }


    @Override
    public Object clone() {
        // The clone gets its own filter objects, set through the same setters that fromXml uses.
        TimeBasedFilterDescriptor cloneTimeBasedFilterDescriptor = new TimeBasedFilterDescriptor();

        // An unset filter is skipped, leaving the clone's filter in its initial state.
        if (intradayFilter.isConfigured()) {
            cloneTimeBasedFilterDescriptor.getIntradayFilter()
                    .setFilters(intradayFilter.getHours(), intradayFilter.getFilter());
        }

        if (dailyFilter.isEnabled()) {
            cloneTimeBasedFilterDescriptor.getDailyFilter().setDaysType(dailyFilter.getDaysType());
        }

        return cloneTimeBasedFilterDescriptor;
    }


    public static TimeBasedFilterDescriptor fromXml(XmlNode timeBasedFilterNode) {
        // Returns null when parsing throws, after releasing the half-built descriptor; an
        // unrecognized type leaves both filters unset and is not an error.
        TimeBasedFilterDescriptor timeBasedFilterDescriptor = new TimeBasedFilterDescriptor();
        try {
            // get attributes
            String type = timeBasedFilterNode.getAttribute("type");
            if (type.equals("intraday")) {
                TimeBasedFilters intradayFilter = timeBasedFilterDescriptor.getIntradayFilter();
                // Stays null when enabled_hours is none of all, regular or custom, and is still
                // passed to setFilters.
                HoursType enabledHours = null;
                ObjectList vFilters = new ObjectList(0);
                String enabledHoursXML = timeBasedFilterNode.getAttribute("enabled_hours");
                if (enabledHoursXML.equals("all")) {

                    enabledHours = HoursType.ALL_HOURS;

                } else if (enabledHoursXML.equals("regular")) {

                    enabledHours = HoursType.REGULAR_HOURS;

                } else if (enabledHoursXML.equals("custom")) {

                    enabledHours = HoursType.CUSTOM_HOURS;

                    // Only custom hours reads child nodes, and every child is taken as a window
                    // whatever its name.
                    Vector customHoursVec = timeBasedFilterNode.getChildren();
                    if (customHoursVec != null && customHoursVec.size() > 0) {

                        for (int i = 0; i < customHoursVec.size(); i++) {
                            XmlNode customHoursNode = (XmlNode) customHoursVec.elementAt(i);

                            String fromHour = customHoursNode.getAttribute("from_hour");
                            String fromMinute = customHoursNode.getAttribute("from_minute");
                            String toHour = customHoursNode.getAttribute("to_hour");
                            String toMinute = customHoursNode.getAttribute("to_minute");
                            String inDays = customHoursNode.getAttribute("in_days");

                            // A non-numeric value makes parseInt throw NumberFormatException,
                            // which turns the whole result into null.
                            int iFromHour = Integer.parseInt(fromHour);
                            int iFromMinute = Integer.parseInt(fromMinute);
                            int iToHour = Integer.parseInt(toHour);
                            int iToMinute = Integer.parseInt(toMinute);
                            DaysType daysType = null;
                            // Any in_days value other than working, including all, maps to
                            // ALL_DAYS.
                            if (inDays.equals("all")) {
                                daysType = DaysType.ALL_DAYS;
                            } else if (inDays.equals("working")) {
                                daysType = DaysType.WORKING_DAYS;
                            } else {
                                daysType = DaysType.ALL_DAYS;
                            }
                            // The parsed values are passed on as they are, with no range check
                            // here.
                            IntradayCustomHours customHours = intradayFilter
                                    .createFilter(iFromHour, iFromMinute, iToHour, iToMinute, daysType);
                            vFilters.add(customHours);
                        }

                    }
                }
                // The filter receives the list view before the builder list is released.
                timeBasedFilterDescriptor.getIntradayFilter().setFilters(enabledHours, vFilters.getView());
                vFilters.release();
            } else if (type.equals("daily")) {
                DailyFilter dailyFilter = timeBasedFilterDescriptor.getDailyFilter();
                DaysType daysType = null;
                String enabledDaysXML = timeBasedFilterNode.getAttribute("enabled_days");
                // As with in_days, any value other than working maps to ALL_DAYS.
                if (enabledDaysXML.equals("all")) {
                    daysType = DaysType.ALL_DAYS;
                } else if (enabledDaysXML.equals("working")) {
                    daysType = DaysType.WORKING_DAYS;
                } else {
                    daysType = DaysType.ALL_DAYS;
                }
                dailyFilter.setDaysType(daysType);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, TimeBasedFilterDescriptor.class, "from XML to TimeBasedFilterDescriptor");
            timeBasedFilterDescriptor.release();
            timeBasedFilterDescriptor = null;
        }
        return timeBasedFilterDescriptor;
    }


    public static XmlNode toXml(TimeBasedFilterDescriptor timeBasedFilterDescriptor) {
        XmlNode timeBasedFilter = new XmlNode("time_based_filter");

        // Intraday takes precedence: if it is configured, the daily filter is not written even
        // when enabled.
        if (timeBasedFilterDescriptor.getIntradayFilter().isConfigured()) {
            timeBasedFilter.setAttribute("type", "intraday");

            TimeBasedFilters intradayFilter = timeBasedFilterDescriptor.getIntradayFilter();
            HoursType enabledHours = intradayFilter.getHours();
            // An hours value outside the three known ones writes the type but no enabled_hours
            // attribute.
            if (enabledHours == HoursType.ALL_HOURS) {

                timeBasedFilter.setAttribute("enabled_hours", "all");

            } else if (enabledHours == HoursType.REGULAR_HOURS) {

                timeBasedFilter.setAttribute("enabled_hours", "regular");

            } else if (enabledHours == HoursType.CUSTOM_HOURS) {
                timeBasedFilter.setAttribute("enabled_hours", "custom");
                ObjectListView vFilters = intradayFilter.getFilter();
                // One custom_hours child per window, with the numbers written in decimal by
                // String.valueOf.
                for (int i = 0; i < vFilters.size(); i++) {
                    IntradayCustomHours customHours = (IntradayCustomHours) vFilters.get(i);
                    XmlNode customHoursXml = new XmlNode("custom_hours");

                    customHoursXml.setAttribute("from_hour", String.valueOf(customHours.getFromHour()));
                    customHoursXml.setAttribute("from_minute", String.valueOf(customHours.getFromMinute()));
                    customHoursXml.setAttribute("to_hour", String.valueOf(customHours.getToHour()));
                    customHoursXml.setAttribute("to_minute", String.valueOf(customHours.getToMinute()));

                    DaysType daysType = customHours.getDays();
                    // A null days value writes no in_days attribute.
                    if (daysType == DaysType.ALL_DAYS) {
                        customHoursXml.setAttribute("in_days", "all");
                    } else if (daysType == DaysType.WORKING_DAYS) {
                        customHoursXml.setAttribute("in_days", "working");
                    }

                    timeBasedFilter.addChild(customHoursXml);
                }

            }

        } else if (timeBasedFilterDescriptor.getDailyFilter().isEnabled()) {

            timeBasedFilter.setAttribute("type", "daily");

            DaysType enabledDays = timeBasedFilterDescriptor.getDailyFilter().getDaysType();
            if (enabledDays == DaysType.ALL_DAYS) {
                timeBasedFilter.setAttribute("enabled_days", "all");
            } else if (enabledDays == DaysType.WORKING_DAYS) {
                timeBasedFilter.setAttribute("enabled_days", "working");
            }
        } else {
            // With neither filter set there is no node, so callers must handle null.
            return null;
        }

        return timeBasedFilter;
    }
}
