/*
 * Defines the title and subtitle text that one list row displays.
 */
package CVS.y.render;

public interface RenderableItem {
    public String getTitle();
    public String getSubtitle();
}
