/*
 * Holds a name with a width and a height, plus an optional tooltip that takes over the text
 * toString returns.
 */
package CVS.ComponentsV2.model;

public class NamedValue
{
    private String name;
    int height;
    private int width;
    private String tooltip;

    public NamedValue(String name, int width, int height)
    {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public String toString()
    {
        // Once a tooltip is set it is the displayed text; otherwise Object's class-and-hash text
        // is returned, not the name.
        if(tooltip != null)
            return this.tooltip;
        return super.toString();
    }

}
