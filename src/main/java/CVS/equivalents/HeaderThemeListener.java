/*
 * Keeps the header components in step with the theme. On any property change it reapplies the
 * saved font to the three rate labels and reloads every header, rate and quantity color from the
 * owner's theme. It ignores which property changed, so one event refreshes all of them.
 */
package CVS.equivalents;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

class HeaderThemeListener implements PropertyListener {
    /**
     * The font captured when the header was built; it is reapplied as it is, not looked up again.
     */
    final Font font;
    final BidHeaderPanel header;

    HeaderThemeListener(BidHeaderPanel header, Font font) {
        this.font = font;
        this.header = Objects.requireNonNull(header);
    }

    @Override
    public void propertyChanged(Property p) {
        this.header.owner.highLabel.setFont(this.font);
        this.header.owner.lowLabel.setFont(this.font);
        this.header.owner.lastLabel.setFont(this.font);
        this.header.owner.titlePanel.setBackground((Color)this.header.owner.theme.getSetting("Table Header Background Color").getValue());
        this.header.owner.tableHeaderPanel.setBackground((Color)this.header.owner.theme.getSetting("Table Header Background Color").getValue());
        this.header.owner.titleLabel.setForeground((Color)this.header.owner.theme.getSetting("Table Header Foreground Color").getValue());
        this.header.owner.highLabel.setForeground((Color)this.header.owner.theme.getSetting("Contract and Forward Points Foreground").getValue());
        this.header.owner.lowLabel.setForeground((Color)this.header.owner.theme.getSetting("Contract and Forward Points Foreground").getValue());
        this.header.owner.lastLabel.setForeground((Color)this.header.owner.theme.getSetting("Contract and Forward Points Foreground").getValue());
        this.header.owner.ratePanel.setBackground((Color)this.header.owner.theme.getSetting("Contract and Forward Points Panels Color").getValue());
        this.header.owner.quantityPanel.setBackground((Color)this.header.owner.theme.getSetting("Equivalent Quantity Background").getValue());
    }
}
