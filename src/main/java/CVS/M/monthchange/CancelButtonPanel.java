/*
 * Builds a square panel that holds an icon-only cancel button drawn without a fill, and answers
 * whether a mouse event falls on that button. The constructor recomputes the square's side from
 * the panel's font metrics and passes it to setSize2, and so does any later font change in size or
 * style. isOnCancelButton tests an event against the bounds of the cell the panel is painted in.
 */
package CVS.M.monthchange;

import CVS.ComponentsV2.ComponentPanel;
import CVS.IconLoader;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class CancelButtonPanel extends ComponentPanel {
    private final JButton cancelButton = new JButton(IconLoader.loadIcon("Cancel Order"));

    public CancelButtonPanel(Color foreground, Color background) {
        super();
        cancelButton.setForeground(foreground);
        // The button is transparent and has no filled content area, so the panel's background
        // shows behind the icon.
        cancelButton.setOpaque(false);
        cancelButton.setContentAreaFilled(false);
        cancelButton.setBorderPainted(true);
        setLayout(new BorderLayout());
        setOpaque(false);
        add(cancelButton);
        setBackground(background);
        // Sizing comes last so that it uses whatever font the panel holds once construction is
        // done.
        Dimension dimension = computeCancelSize();
        setSize2(dimension);
    }

    public void setFont(Font font) {
        super.setFont(font);
        try {
            // may be called during superclass construction, before the button exists
            if (cancelButton == null) {
                return;
            }
            Font currentFont = cancelButton.getFont();
            // Only a change of point size or style triggers an update and a resize; a change of
            // font family alone leaves the button's font and the panel size as they are.
            if (currentFont.getSize() != font.getSize() || currentFont.getStyle() != font.getStyle()) {
                cancelButton.setFont(font);
                Dimension dimension = computeCancelSize();
                setSize2(dimension);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change Contract Month - Update cancel button font");
        }
    }

    private Dimension computeCancelSize() {
        // Starts as 0 by 0, which is also what gets returned if reading the metrics fails.
        Dimension dimension = new Dimension(0, 0);
        try {
            FontMetrics font = getFontMetrics(getFont());
            // The side is the font's line height plus 8 pixels of padding, e.g. ascent 12 and
            // descent 3 give a 23 by 23 square.
            int height = font.getDescent() + font.getAscent() + 8;
            dimension.setSize(height, height);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change Contract Month - Cancel button determine preferred size");
        }
        return dimension;
    }

    public boolean isOnCancelButton(MouseEvent e, Rectangle r) {
        try {
            // Without cell bounds no hit can be decided.
            if (r == null) {
                return false;
            }
            // A point below the bottom edge of the given rectangle misses; points above its top
            // are not rejected here.
            if ((r.y + r.height) < e.getY()) {
                return false;
            }
            // Horizontally only the button's width is checked, so any x smaller than that width
            // counts as a hit.
            if (e.getX() >= cancelButton.getWidth()) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change Contract Month - Cancel Button - Check event location");
        }
        return false;
    }
}
