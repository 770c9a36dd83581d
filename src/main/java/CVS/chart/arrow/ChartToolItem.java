package CVS.chart.arrow;

import CVS.charts.tools.ToolDescriptor;

/**
 * Represents a toggleable chart tool item.
 * Wrapper around ToolDescriptor with selection state for the chart tool list.
 */
public class ChartToolItem
{
    private ToolDescriptor source;
    private boolean selected;

    /**
     * Creates a new ChartToolItem for the specified tool.
     *
     * @param source tool descriptor to wrap
     */
    public ChartToolItem(ToolDescriptor source)
    {
        this.source = source;
    }

    /**
     * Checks whether this tool can be selected.
     *
     * @return true if the tool can be selected
     */
    public boolean isSelectable()
    {
        return source.isSelected();
    }

    /**
     * Checks whether this tool is enabled by default.
     *
     * @return true if the tool is enabled by default
     */
    public boolean isDefault()
    {
        return source.isEnabled();
    }

    /**
     * Returns the unique identifier for this tool.
     *
     * @return tool id
     */
    public String getId()
    {
        return source.getId();
    }

    /**
     * Returns the display title for this tool.
     *
     * @return tool name
     */
    public String getTitle()
    {
        return source.getName();
    }

    /**
     * Returns the description for this tool.
     *
     * @return tool tooltip text
     */
    public String getDescription()
    {
        return source.getTooltip();
    }

    /**
     * Returns the small icon resource for this tool.
     *
     * @return small icon identifier
     */
    public String getIcon()
    {
        return source.getSmallIcon();
    }

    /**
     * Returns the large icon resource for this tool.
     *
     * @return large icon identifier
     */
    public String getTooltip()
    {
        return source.getLargeIcon();
    }

    /**
     * Checks whether this tool is currently selected.
     *
     * @return true if selected
     */
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Sets the selection state of this tool.
     *
     * @param selected new selection state
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
