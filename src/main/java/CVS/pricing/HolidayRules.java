package CVS.pricing;

/**
 * Holds the clock the pricing reads the current time from. It starts with a clock at the current
 * time in the default time zone; Clock.setCurrent replaces it.
 */
public class HolidayRules {

    private static final HolidayRules INSTANCE = new HolidayRules();

    private volatile Clock clock = new Clock();

    private HolidayRules() {
    }

    public static HolidayRules getInstance() {
        return INSTANCE;
    }

    public Clock getClock() {
        return clock;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

}
