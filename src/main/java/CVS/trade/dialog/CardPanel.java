/*
 * Displays a title above a value in a card whose background and matching side border switch
 * between a base colour and an accent colour. Colours start from fixed defaults and are replaced
 * by applyTheme. setHighlighted then paints whichever colour pair the selection state calls for,
 * so a theme change shows up on the next highlight call.
 */
package CVS.trade.dialog;

import CVS.ComponentsV2.DisposablePanel;
import CVS.look.settings.LookSettings;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class CardPanel extends DisposablePanel {

    public static final Color GREY = new Color(143, 141, 141);

    private final JLabel valueLabel;
    private final JLabel titleLabel;

    private Color backgroundColor;
    private Color accentColor;
    private Color foregroundColor;

    public CardPanel(String table, String a, String b) {
        // The value text is a and b joined by one space, e.g. "12" and "lots" give "12 lots".
        this.valueLabel = new JLabel(a + " " + b);
        this.titleLabel = new JLabel(table);

        valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

        valueLabel.setForeground(Color.WHITE);
        titleLabel.setForeground(Color.WHITE);

        this.backgroundColor = GREY;
        // Foreground and accent both start as MID_BLUE until applyTheme replaces them. The labels
        // stay white until a theme or highlight change recolours them.
        this.foregroundColor = accentColor = LookSettings.MID_BLUE;

        this.setBackground(backgroundColor);

        buildLayout();
    }

    private void buildLayout() {
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Fixing gridx at 0 and leaving gridy relative puts each added label in a new row, title
        // above value. weightx 1 lets the column use the full width.
        c.weightx = 1;
        c.gridx = 0;

        this.add(titleLabel, c);
        this.add(valueLabel, c);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The superclass constructor can call setFont before the labels are assigned, so the
        // fields may still be null here.
        if (valueLabel == null) return;
        valueLabel.setFont(font);
        titleLabel.setFont(font);
    }

    @Override
    public void setBackground(Color color) {
        // Every background change, including the constructor's, also draws a border of the same
        // colour: 1 px top and bottom, 5 px left and right. The padding therefore always matches
        // the fill.
        setBorder(BorderFactory.createMatteBorder(1, 5, 1, 5, color));
        super.setBackground(color);
    }

    public void applyTheme(LookSettings settings) {
        this.foregroundColor = settings.getColor("foreground card color");
        this.backgroundColor = settings.getColor("background card color");

        // Equal colours would make the text invisible, so the foreground is swapped for a
        // contrasting colour.
        if(backgroundColor.equals(foregroundColor)) {
            foregroundColor = ColorUtil.findContrastColor(foregroundColor, null, false);
        }

        valueLabel.setForeground(foregroundColor);
        titleLabel.setForeground(foregroundColor);


        // The new background is only stored here; it reaches the panel on the next setHighlighted
        // call.
        accentColor = settings.getColor("background light accent color");
    }

    public void setHighlighted(boolean selected) {
        Color bg = selected ? accentColor : backgroundColor;

        setBackground(bg);

        if(selected) {
            // The label colour is chosen from ColorUtil.isBright of the accent background: white
            // when it reports bright, black otherwise.
            Color c = ColorUtil.isBright(bg) ? Color.WHITE : Color.BLACK;
            valueLabel.setForeground(c);
            titleLabel.setForeground(c);
        } else {
            setForeground(foregroundColor);
            valueLabel.setForeground(foregroundColor);
            titleLabel.setForeground(foregroundColor);
        }
    }


}
