/*
 * Keeps a list of registered components and applies a font size to them. On each size change,
 * every component gets the default bold or plain font at that size, shifted by its own offset.
 */
package CVS.ComponentsV2;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JComponent;

import CVS.LifecycleObject;

public class FontScaleManager extends LifecycleObject {
    private Vector items = new Vector();

    @Override
    public void release() {
        super.release();
        this.items.clear();
        // Once released, the list is null, so no add or applyFontSize call may follow.
        this.items = null;
    }

    public void addComponent(JComponent comp) {
        this.items.add(new ComponentFontEntry(this, comp, 0, false));
    }

    public void addComponentWithOffset(JComponent comp, int offset, boolean bold) {
        this.items.add(new ComponentFontEntry(this, comp, offset, bold));
    }

    public void applyFontSize(int size) {
        Font regular = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), size);
        Font bold = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), size);

        for (int i = 0; i < this.items.size(); ++i) {
            ComponentFontEntry entry = (ComponentFontEntry) this.items.get(i);
            JComponent comp = entry.getComponent();
            if (entry.isBold())
                comp.setFont(bold);
            else
                comp.setFont(regular);
            if (entry.getOffset() != 0) {
                // Offset size is capped at 36.
                int sizePlusOffset = size + entry.getOffset();
                // For example, size 30 with offset 10 gives 40, which is capped to 36; negative
                // offsets are not floored.
                if (sizePlusOffset > 36)
                    sizePlusOffset = 36;
                // Derives from the font just set, so the bold or plain choice is kept at the new
                // size.
                comp.setFont(FontFactory.deriveFontBySize(comp.getFont(), sizePlusOffset));
            }
        }
    }
}
