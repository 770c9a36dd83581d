package chart.tools.favorites;

/**
 * Interface for events from the {@link ChartToolList} to components
 * that process open and favorite actions.
 */
interface ChartToolActionListener {

    /**
     * Toggles favorite status.
     *
     * @param id Tool id.
     */
    void toggleFavorite(String id);

    /**
     * Opens the tool.
     *
     * @param id Tool id.
     */
    void openTool(String id);
}
