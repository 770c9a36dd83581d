/*
 * Fluent holder for an editor's color, swatches and edit-button factory; the setters return this
 * so calls chain, and the factory gets a default on first read.
 */
package CVS.ComponentsV2.editors;

import java.awt.Color;

public class EditorTheme {

    private Color color = null;
    private Color[][] swatches = null;
    private EditButtonFactory style = null;

    public Color getColor() {
        return color;
    }

    public EditorTheme setColor(Color color) {
        this.color = color;
        return this;
    }

    public Color[][] getSwatches() {
        return swatches;
    }

    public EditButtonFactory getStyle() {
        // Created on first read when none is set, so passing null to setStyle brings back a new
        // SwatchesButtonStyle on the next call.
        if (style == null) {
            style = new SwatchesButtonStyle();
        }
        return style;
    }

    public EditorTheme setStyle(EditButtonFactory style) {
        this.style = style;
        return this;
    }
}
