/*
 * Draws one list row as a bold title followed by the subtitle prefixed with " - ", laid out left
 * to right with glue after them. Swing calls getListCellRendererComponent for each cell, which
 * casts the value to RenderableItem and passes it to renderItem. The same panel is refilled and
 * returned for every row. Changing the font restyles both labels and recomputes the row height and
 * a fixed title width from the font size.
 */
package CVS.y.render;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

// Renders an item which contains a title and a subtitle
public class RenderableItemRenderer extends ComponentPanel implements ListCellRenderer {

    // Fields
    private AutoSizeLabel titleLabel;
    private AutoSizeLabel subtitleLabel;

    /** Constructor
    */
    public RenderableItemRenderer() {
        // Initialise sub-components
        this.titleLabel = new AutoSizeLabel("");
        this.subtitleLabel = new AutoSizeLabel("");
        // Layout the components
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(titleLabel);
        this.add(subtitleLabel);
        // The glue takes up the spare width so the two labels stay packed at the left edge.
        this.add(Box.createHorizontalGlue());
        // Set font to default
        this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }
    /**
     * Refills the shared panel for one row. Text and colours from the previous row are
     * overwritten, so no state carries over between rows.
     */
    public Component renderItem(JList list, RenderableItem obj, int index, boolean isSelected, boolean hasFocus) {
        // Set the text for the labels
        this.titleLabel.setText(obj.getTitle());
        this.subtitleLabel.setText(" - " + obj.getSubtitle());
        // Set the colors
        if(isSelected) {
            this.titleLabel.setForeground(list.getSelectionForeground());
            this.subtitleLabel.setForeground(list.getSelectionForeground());
            this.setBackground(list.getSelectionBackground());
        } else {
            this.titleLabel.setForeground(list.getForeground());
            this.subtitleLabel.setForeground(list.getForeground());
            this.setBackground(list.getBackground());
        }
        return this;
    }
    @Override
    public void setFont(Font font) {
        // May be called by the super-class before the labels exist
        if(font == null || this.titleLabel == null)
            return;
        // The title uses the bold form of the given font, while the subtitle keeps the font as
        // given.
        this.titleLabel.setFont(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD));
        this.subtitleLabel.setFont(font);
        this.resizeForFont(font);
    }
    private void resizeForFont(Font font) {
        // Set the sizes
        double preferredHeight;
        double preferredTitleWidth;
        // Row height and title width are derived from the font size by SwingUtils2.linearScale,
        // using the constants 18 and 40 for the height and 60 and 240 for the width.
        preferredHeight = SwingUtils2.linearScale(18.0, 40.0, (double)font.getSize());
        preferredTitleWidth = SwingUtils2.linearScale(60.0, 240.0, (double)font.getSize());
        this.titleLabel.setMinimumSize(new Dimension((int)preferredTitleWidth, this.getMinimumSize().height));
        // Every row shares this panel, so a fixed title width makes each subtitle start at the
        // same horizontal offset.
        this.titleLabel.setPreferredSize(new Dimension((int)preferredTitleWidth, this.getPreferredSize().height));
        // Only the height is fixed here; the width stays whatever the layout computes from the
        // children.
        this.setPreferredSize(new Dimension(super.getPreferredSize().width, (int)preferredHeight));
    }
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A value that is not a RenderableItem makes this cast throw ClassCastException.
        return this.renderItem(list, (RenderableItem)value, index, isSelected, cellHasFocus);
    }

}
