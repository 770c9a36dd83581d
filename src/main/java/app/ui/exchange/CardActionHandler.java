package app.ui.exchange;

/**
 * Listens to an action on a card.
 */
public interface CardActionHandler
    {
    /**
     * Invoked when the card was activated by the user.
     */
    void onActivate();
    }
