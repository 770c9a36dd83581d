package CVS.whatif.plotter;

/**
 * Listener for editing or deleting a specific chart data descriptor.
 */
public interface DescriptorListener {

    /**
     * Invoked when the user requests editing of a descriptor.
     *
     * @param descriptor the descriptor to edit
     */
    public void onEdit(ChartSeries descriptor);

    /**
     * Invoked when the user requests removal of a descriptor.
     *
     * @param descriptor the descriptor to remove
     */
    public void onDelete(ChartSeries descriptor);
}
