/*
 * Holds one component that a font scale manager will resize, together with a size offset and a
 * bold flag that the manager reads on each size change.
 */
package CVS.ComponentsV2;

import java.util.Objects;

import javax.swing.JComponent;

public class ComponentFontEntry {
    private JComponent component;
    private int offset;
    private boolean bold;

    public ComponentFontEntry(FontScaleManager owner, JComponent component, int offset, boolean bold) {
        // The owner must be non-null, but it is not stored.
        Objects.requireNonNull(owner);
        this.component = component;
        this.offset = offset;
        this.bold = bold;
    }

    public int getOffset() {
        return this.offset;
    }

    public JComponent getComponent() {
        return this.component;
    }

    public boolean isBold() {
        return this.bold;
    }
}
