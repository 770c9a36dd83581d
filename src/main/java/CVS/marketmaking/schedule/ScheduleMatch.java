/*
 * Holds a matched time window with the weekday it starts on and the weekday it ends on. The two
 * days differ for a window that runs past midnight.
 */
package CVS.marketmaking.schedule;

/**
 * Schedule match - found matching interval
 *
 */
class ScheduleMatch {
    private TimeWindow window;
    private Weekday startDay;
    private Weekday endDay;


    public ScheduleMatch(TimeWindow window, Weekday startDay, Weekday endDay) {
        this.window = window;
        this.startDay = startDay;
        this.endDay = endDay;
    }

    public TimeWindow getWindow() {
        return window;
    }

    public Weekday getStartDay() {
        return startDay;
    }

    public Weekday getEndDay() {
        return endDay;
    }
    
}
