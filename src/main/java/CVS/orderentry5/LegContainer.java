package CVS.orderentry5;

/**
 * Interface defines the container of order legs.
 */
public interface LegContainer {

    /**
     * Get the number of legs associated with this container.
     *
     * @return the count.
     */
    public int getLegCount();

    /**
     * Get the individual order leg panel.
     *
     * @param index the leg index.
     * @return the leg panel.
     */
    public OrderLegPanel getLeg(int index);

    /**
     * Verify if this container has any legs configured or not.
     *
     * @return true, when there is at least one leg present.
     */
    public boolean hasLegs();

    /**
     * Refresh the container.
     */
    public void refresh10();

    /**
     * Clear the container.
     */
    public void clear();
}
