/*
 * Holds one trading session's open and close times and the day of month used to detect a new
 * session, all set once in the constructor.
 */
package CVS.eventbased.strikes;

import CVS.util.DateTime;

public class SessionData {

    //
    //
    // --- FIELDS ---
    //
    //

    private DateTime openTime;
    private DateTime closeTime;
    /**
     * Compared by SessionMonitor.checkSession to notice a new session; toString leaves it out.
     */
    private int dayOfMonth;

    //
    //
    // --- INIT ---
    //
    //

    public SessionData(DateTime openTime, DateTime closeTime, int dayOfMonth) {
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.dayOfMonth = dayOfMonth;
    }

    //
    //
    // --- PUBLIC INTERFACE ---
    //
    //

    public DateTime getOpenTime() {
        return openTime;
    }

    public DateTime getCloseTime() {
        return closeTime;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    @Override
    public String toString() {
        return "EBSessionData{" +
                "openTime=" + openTime +
                ", closeTime=" + closeTime +
                '}';
    }

}
