/*
 * Builds a vertical Swing list of the exchange names whose time zone has the same raw offset as a
 * given zone, taking the names from TimeZoneRegistry.getIdsForZone. The constructor sets the font
 * first, because buildList measures strut sizes with it and gives it to each label.
 */
package CVS.timezonepanel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 *
 * Shows the exchanges sharing the offset of a time zone
 *
 */

class ZoneListPanel extends ComponentPanel {

    public ZoneListPanel(TimeZone zone, Font font) {
        super();
        setFont(font);
        buildList(zone);
    }

    //------------------------------------------------------------------------

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }

        super.dispose();

        // Removes the labels and struts that buildList added.
        removeAll();
    }

    //------------------------------------------------------------------------

    private void buildList(TimeZone zone) {
        try {
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            ObjectList exchanges = TimeZoneRegistry.getInstance().getIdsForZone(zone);

            if (exchanges == null || (exchanges != null && exchanges.size() == 0)) {
                // With no exchanges, an invisible strut as wide as the localized "id_exchanges"
                // message keeps the panel from collapsing to zero width.
                Component nullLabel = Box.createHorizontalStrut(getFontMetrics(getFont()).stringWidth(Messages.getMessage("General", "id_exchanges")));
                this.add(nullLabel);
            } else {
                for (String ex : (Iterable<String>) exchanges) {
                    this.add(createLabel(ex));
                    // The gap under each name is one fifth of the font's line height: a 16-pixel
                    // line gives 16 / 5 = 3 pixels.
                    this.add(Box.createVerticalStrut(getFontMetrics(getFont()).getHeight() / 5));
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Build");
        }
    }

    //------------------------------------------------------------------------

    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        // Giving every label the same left alignment stops BoxLayout from centering the labels
        // against each other.
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        label.setAlignmentY(Component.TOP_ALIGNMENT);
        label.setFont(getFont());
        return label;
    }

    //------------------------------------------------------------------------

}
