/*
 * Builds the module's visible content as a horizontal row. On the left is a column that stacks a
 * title strip, a three-line rate panel and a quantity panel; on the right is the bid table panel.
 * Each sub-component is stored on the owning module, so HeaderThemeListener can recolor it after
 * later theme edits. Colors come from the owner's config settings at build time, while the font
 * always comes from the overridden getFont.
 */
package CVS.equivalents;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SpringLayout;

class BidHeaderPanel extends ComponentPanel {
    /**
     * The module whose package-visible component fields this panel fills; HeaderThemeListener
     * reaches those same fields through this reference.
     */
    final FuturesBidModule owner;

    /**
     * A null owner is rejected before building, because buildLayout writes into it straight away.
     */
    BidHeaderPanel(FuturesBidModule owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.buildLayout();
    }

    private void buildLayout() {
        Font f = this.getFont();
        // The metrics size the title strip so that it is exactly one text line tall.
        FontMetrics fm = FallbackFont.getMetrics(f);
        ComponentPanel leftPanel = new ComponentPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setFont(this.getFont());
        leftPanel.setBorder(BorderFactory.createLineBorder(Color.WHITE));
        // Refreshes the owner's theme reference first, because every color lookup below reads from
        // it.
        this.owner.theme = this.owner.getConfig();
        this.owner.titlePanel = new ComponentPanel();
        this.owner.titlePanel.setBackground((Color)this.owner.theme.getSetting("Table Header Background Color").getValue());
        this.owner.titlePanel.setFixedHeight(fm.getHeight());
        leftPanel.add(this.owner.titlePanel);
        this.owner.ratePanel = new ComponentPanel();
        this.owner.ratePanel.setBackground((Color)this.owner.theme.getSetting("Contract and Forward Points Panels Color").getValue());
        // Three rows, one per label, each taking an equal share of the panel's height.
        this.owner.ratePanel.setLayout(new GridLayout(3, 1));
        this.owner.highLabel = new JLabel();
        this.owner.highLabel.setFont(f);
        // The labels start with fixed sample text, and the trailing spaces add to each label's
        // preferred width.
        this.owner.highLabel.setText("High    14793         ");
        this.owner.highLabel.setForeground((Color)this.owner.theme.getSetting("Contract and Forward Points Foreground").getValue());
        this.owner.lowLabel = new JLabel();
        this.owner.lowLabel.setFont(f);
        this.owner.lowLabel.setText("Low    14701            ");
        this.owner.lowLabel.setForeground((Color)this.owner.theme.getSetting("Contract and Forward Points Foreground").getValue());
        this.owner.lastLabel = new JLabel();
        this.owner.lastLabel.setFont(f);
        this.owner.lastLabel.setText("Last    14725         ");
        this.owner.lastLabel.setForeground((Color)this.owner.theme.getSetting("Contract and Forward Points Foreground").getValue());
        this.owner.ratePanel.add(this.owner.highLabel);
        this.owner.ratePanel.add(this.owner.lowLabel);
        this.owner.ratePanel.add(this.owner.lastLabel);
        leftPanel.add(this.owner.ratePanel);
        this.owner.quantityPanel = new ComponentPanel();
        this.owner.quantityPanel.setBackground((Color)this.owner.theme.getSetting("Equivalent Quantity Background").getValue());
        // The quantity panel gets a SpringLayout but no children here, so only its background
        // shows.
        SpringLayout sl = new SpringLayout();
        this.owner.quantityPanel.setLayout(sl);
        leftPanel.add(this.owner.quantityPanel);
        // Creating the table panel also assigns the owner's tableHeaderPanel and titleLabel.
        ComponentPanel table = new BidTablePanel(this.owner);
        table.setBorder(BorderFactory.createLineBorder(Color.WHITE));
        // The listener is registered only after every owner component it touches exists, including
        // the two that BidTablePanel creates; registering it earlier would let a change event
        // reach fields that are still null.
        this.owner.theme.getSettings().addChangeListener(new HeaderThemeListener(this, f));
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(leftPanel);
        this.add(table);
    }

    /**
     * Any font set on the panel is ignored: this returns the factory's plain default font, or
     * 12-point plain Arial if that lookup throws.
     */
    @Override
    public Font getFont() {
        try {
            return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (Throwable e) {
            return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
        }
    }
}
