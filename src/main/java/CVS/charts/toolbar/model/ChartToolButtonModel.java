/*
 * Holds the state of one toolbar button: id, icon, bounds, tooltip text and two behaviour flags.
 * Only the bounds position ever changes, through setPosition, which mutates the Rectangle given to
 * the constructor, so anyone else holding that Rectangle sees the move. Hit tests and painting
 * both read these bounds.
 */
package CVS.charts.toolbar.model;

import java.awt.Rectangle;

import javax.swing.ImageIcon;

public class ChartToolButtonModel {
    private final String id;
    private final ImageIcon icon;
    private final Rectangle bounds;
    private final String tooltipText;
    /**
     * When true, a click flips the button's selected state in FloatingToolbarButtonPlugin.clickAt.
     */
    private final boolean toggleable;
    /**
     * When false, the button consumes no mouse events and is painted with a grey icon and a
     * translucent overlay.
     */
    private final boolean interactive;

    public ChartToolButtonModel(String id, ImageIcon icon, Rectangle bounds, String tooltipText, boolean toggleable, boolean interactive) {
        this.id = id;
        this.icon = icon;
        this.bounds = bounds;
        this.tooltipText = tooltipText;
        this.toggleable = toggleable;
        this.interactive = interactive;
    }

    public String getId() {
        return id;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    /**
     * Only the origin moves; width and height stay the same.
     */
    public void setPosition(int x, int y) {
        bounds.x = x;
        bounds.y = y;
    }

    @Override
    public String toString() {
        return "ChartToolButtonModel{" +
                "id='" + id + '\'' +
                ", icon=" + icon +
                ", boundaries=" + bounds +
                ", tooltip='" + tooltipText + '\'' +
                '}';
    }

    public boolean isToggleable() {
        return toggleable;
    }

    public boolean isInteractive() {
        return interactive;
    }
}
