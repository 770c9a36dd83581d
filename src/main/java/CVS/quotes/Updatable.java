package CVS.quotes;

/**
 * Contract specific data update listener.
 */
public interface Updatable {
    /**
     * Data update notification.
     */
    public void update();
}
