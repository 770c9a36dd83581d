/*
 * Builds the Look tab: a titled grid of labeled editors for font size, background, foreground, row
 * backgrounds, and bid and ask colors, each editor taken from LookSettings. The panel listens to
 * the background property. When it changes, the panel copies the new color into both row
 * backgrounds and sets a grid color derived from it, so one edit updates several properties.
 * destroy removes that listener again.
 */
package CVS.equities.monitor.settings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

class LookPanel extends ComponentPanel implements PropertyListener {
    private final LookSettings lookSettings;

    public LookPanel(LookSettings lookSettings) {
        this.lookSettings = lookSettings;
        layoutComponents();
        // This listener lets the shared LookSettings reach the panel, which is why destroy removes
        // it.
        lookSettings.getSettings().getProperty("background").addChangeListener(this);
    }

    @Override
    public void destroy() {
        if (canClose() || lookSettings == null) {
            return;
        }
        lookSettings.getSettings().getProperty("background").removeChangeListener(this);
        super.destroy();
    }

    private void layoutComponents() {
        GridBagConstraints gbc = new GridBagConstraints();
        // Full weights with a NORTH anchor and horizontal fill keep the grid at the top of the
        // tab, stretched across its width, with spare height left below.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        
        setLayout(new GridBagLayout());
        add(buildColorPanel(), gbc);
        setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 10));
    }

    private JPanel buildColorPanel() {
        ComponentPanel fontPanel = createColorRow("fontSize", Messages.getMessage("Properties", "Font"));
        ComponentPanel bgPanel = createColorRow("background", Messages.getMessage("General", "Background"));
        ComponentPanel fgPanel = createColorRow("foreground", Messages.getMessage("General", "Foreground"));
        ComponentPanel evenBgPanel = createColorRow("table even bg", Messages.getMessage("Properties", "id_even_row_background"));
        ComponentPanel bidPanel = createColorRow("table bid", Messages.getMessage("TableHeaders", "id_bid"));
        ComponentPanel oddBgPanel = createColorRow("table odd bg", Messages.getMessage("Properties", "id_odd_row_background"));
        ComponentPanel askPanel = createColorRow("table ask", Messages.getMessage("TableHeaders", "id_ask"));

        JPanel rowPanel = new JPanel();
        rowPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        // gridy stays RELATIVE, so each add goes under the previous one in the current column:
        // background, foreground, even and odd rows on the left, and ask, bid and font size on the
        // right.
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        
        rowPanel.add(bgPanel, gbc);
        rowPanel.add(fgPanel, gbc);
        rowPanel.add(evenBgPanel, gbc);
        rowPanel.add(oddBgPanel, gbc);
        
        gbc.gridx = 1;
        rowPanel.add(askPanel, gbc);
        rowPanel.add(bidPanel, gbc);
        rowPanel.add(fontPanel, gbc);
        
        rowPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Look")));
        return rowPanel;
    }

    private ComponentPanel createColorRow(String property, String label) {
        AutoSizeLabel lbl = new AutoSizeLabel(label);
        // The property name must be one registered in LookSettings, since getComponent returns
        // null otherwise.
        JComponent component = this.lookSettings.getComponent(property);
        
        Font font = getFont();
        FontMetrics metrics = FallbackFont.getMetrics(font);
        // The editor size comes from the font: 6 pixels over the line height, and six W widths
        // plus 30; a 16-pixel line with a 10-pixel W gives 90 by 22.
        int height = metrics.getHeight() + 6;
        int width = metrics.charWidth('W') * 6 + 30;
        
        Dimension dim = new Dimension(width, height);
        // Equal minimum, preferred and maximum sizes stop BoxLayout from stretching or squeezing
        // the editor.
        component.setMinimumSize(dim);
        component.setPreferredSize(dim);
        component.setMaximumSize(dim);
        component.setFont(font);

        int sep = 3;
        
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(lbl);
        panel.add(Box.createHorizontalStrut(sep));
        // The glue takes the spare width, so labels sit on the left and editors line up on the
        // right edge.
        panel.add(Box.createHorizontalGlue());
        panel.add(component);
        panel.setBorder(BorderFactory.createEmptyBorder(sep, sep, sep, sep));
        
        return panel;
    }

    @Override
    public Font getFont() {
        // Always returns the default plain font, so the sizing in createColorRow does not depend
        // on any font set on the panel.
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }

    @Override
    public void propertyChanged(Property property) {
        // a new background also resets the row backgrounds and the grid color
        if (property.getName().equals("background")) {
            // The background property is expected to hold a Color; any other value fails this
            // cast.
            Color bg = (Color) property.getValue();
            PropertyContainer settings = this.lookSettings.getSettings();
            
            Property evenBg = settings.getProperty("table even bg");
            evenBg.setValue(bg);
            
            Property oddBg = settings.getProperty("table odd bg");
            oddBg.setValue(bg);
            
            // ThemeColors derives the grid color from the new background.
            Color grid = ThemeColors.computeGridColorAgainst(bg, bg);
            Property gridProp = settings.getProperty("grid");
            gridProp.setValue(grid);
        }
    }
}
