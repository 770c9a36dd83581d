package CVS.marketmaking.schedule;

/**
 * Callback interface for strategy service
 */
public interface StrategyListener {

    /**
     * Called from notifyListeners after load, create, delete or update.
     */
    public void onStrategiesChanged();
}
