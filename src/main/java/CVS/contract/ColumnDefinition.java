/*
 * Holds the settings of one table column: a fixed name plus alignment, labels, renderer, width and
 * visibility flags, each read or changed through plain accessors.
 */
package CVS.contract;

import CVS.ComponentsV2.Alignment2;

public class ColumnDefinition {

    private final String name;
    private Alignment2 alignment;
    private String[] labels;
    private Theme renderer;
    private int width;
    private boolean visible;
    private boolean sortable;

    /**
     * Defaults are left alignment, an empty label array, an ArrowButtonFactory renderer and width
     * zero; visible and sortable start false, and sortable keeps that value because only
     * isSortable reads it.
     */
    public ColumnDefinition(String name) {
        this.name = name;
        alignment = Alignment2.LEFT;
        labels = new String[0];
        renderer = new ArrowButtonFactory();
        width = 0;
    }

    public void setAlignment(Alignment2 alignment) {
        this.alignment = alignment;
    }

    public void setRenderer(Theme renderer) {
        this.renderer = renderer;
    }

    public String getName() {
        return name;
    }

    public Alignment2 getAlignment() {
        return alignment;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show up in this column.
     */
    public String[] getLabels() {
        return labels;
    }

    public Theme getRenderer() {
        return renderer;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSortable() {
        return sortable;
    }
}
