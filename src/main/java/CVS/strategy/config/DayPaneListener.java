package CVS.strategy.config;

/**
 * Interface for classes that want to be notified whenever the selection changes
 * in the days pane.
 */
public interface DayPaneListener
extends DaySelectionListener {}
