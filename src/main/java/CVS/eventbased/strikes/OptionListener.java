package CVS.eventbased.strikes;

/**
 * The OptionListener provides events about the option change.
 */
public interface OptionListener {

    /**
     * Event notification of the price changed event for an option.
     *
     * @param optionData the option data whose price changed.
     */
    void onAskChanged(OptionData optionData);

    /**
     * Event notification of the release option event.
     *
     * @param optionData the option data that was released.
     */
    void onReleased(OptionData optionData);

    /**
     * Event notification of the option state change, such as Unopened, Opened, Closed.
     *
     * @param optionData the option data whose state changed.
     */
    void onStateChanged(OptionData optionData);
}
