/*
 * Shows a money amount with an optional up or down icon, colored by sign in PROFIT_LOSS mode and
 * shown plainly in MONETARY mode. The latest value, mode and theme foreground are kept so that
 * setMode and applyTheme can redraw without a new value. setValue decides the ProfitState, and
 * updateIcon maps that state to the loaded icons. setFont reloads the icons at a size derived from
 * the font.
 */
package CVS.options.view;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.contract.Money;
import CVS.look.settings.LookSettings;
import CVS.ui.format.CurrencyFormatter;
import CVS.ui.format.LayoutUtils;
import CVS.util.ColorUtil;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProfitLossPanel extends TransparentPanel
{
    private ProfitState state;
    private ImageIcon profitIcon;
    private ImageIcon lossIcon;
    private final JLabel amountLabel;
    private final JLabel iconLabel;
    /**
     * Starts as PROFIT_LOSS and is changed only through setMode.
     */
    private DisplayMode2 mode;
    private Money value = new Money();
    /**
     * This is the theme foreground, or a contrasting replacement when that matched the background.
     * It stays null until applyTheme runs, so earlier setValue calls set a null foreground on the
     * label.
     */
    private Color foreground;

    /**
     * position is a FlowLayout alignment constant; the no-argument constructor uses RIGHT.
     */
    public ProfitLossPanel(int position)
    {
        amountLabel = new JLabel("$0");
        iconLabel = new JLabel();
        state = ProfitState.DEFAULT;
        mode = DisplayMode2.PROFIT_LOSS;
        loadIcons();
        layoutIcons(position);
    }

    public ProfitLossPanel()
    {
        this(FlowLayout.RIGHT);
    }

    private void layoutIcons(int position)
    {
        setLayout(new FlowLayout(position, 0, 0));
        JPanel iconPanel = new TransparentPanel();
        add(iconPanel);
        iconPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weighty = 1;
        constraints.weightx = 1;
        // Inside a single row, the icon hugs the lower right of its cell and the amount the left
        // of its cell, so the two sit next to each other.
        constraints.anchor = GridBagConstraints.SOUTHEAST;
        iconPanel.add(iconLabel, constraints);
        constraints.anchor = GridBagConstraints.WEST;
        iconPanel.add(amountLabel, constraints);
    }

    private void loadIcons()
    {
        // The icon size comes from the panel's current font size through SwingUtils2.linearScale.
        // The profit icon is tinted dark green and the loss icon error red.
        int fontSize = (int) SwingUtils2.linearScale(9, 30, getFont().getSize());
        profitIcon = ImageTools.colorizeIcon(IconLoader.loadIconScaled("up_small", fontSize), LookSettings.DARK_GREEN);
        lossIcon = ImageTools.colorizeIcon(IconLoader.loadIconScaled("down_small", fontSize), LookSettings.ERROR_RED);
    }

    public void setValue(Money newValue)
    {
        this.value = newValue;
        Color currentColor = foreground;

        // A null value resets to no icon, the theme foreground and "$0". It is still stored, so a
        // later setMode redraws it the same way.
        if (newValue == null)
        {
            this.state = ProfitState.DEFAULT;
            amountLabel.setForeground(currentColor);
            amountLabel.setText("$0");
            updateIcon(state);
            return;
        }

        if (mode == DisplayMode2.PROFIT_LOSS)
        {
            // A positive sign gives PROFIT in dark green, negative gives LOSS in error red, and
            // zero gives no icon with the theme foreground.
            int sign = LayoutUtils.compareSign(newValue);

            if (sign == 0)
            {
                this.state = ProfitState.DEFAULT;
            }
            else if (sign > 0)
            {
                this.state = ProfitState.PROFIT;
                currentColor = LookSettings.DARK_GREEN;
            }
            else
            {
                currentColor = LookSettings.ERROR_RED;
                this.state = ProfitState.LOSS;
            }

            updateIcon(state);
            String formattedAmount = CurrencyFormatter.formatSignedAmount(newValue);
            amountLabel.setText(formattedAmount);
        }
        else if (mode == DisplayMode2.MONETARY)
        {
            this.state = ProfitState.DEFAULT;
            updateIcon(state);
            String formattedAmount = CurrencyFormatter.formatSignedAmount(newValue);
            amountLabel.setText(formattedAmount);
        }

        amountLabel.setForeground(currentColor);
    }

    private void updateIcon(ProfitState state)
    {
        ImageIcon icon;

        if (state == ProfitState.PROFIT)
        {
            icon = profitIcon;
        }
        else if (state == ProfitState.LOSS)
        {
            icon = lossIcon;
        }
        else
        {
            icon = null;
        }

        iconLabel.setIcon(icon);
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);

        if (amountLabel == null)
        {
            return;
        }

        // Icons are reloaded before updateIcon so the current state is shown at the new size.
        loadIcons();
        updateIcon(state);
        Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        amountLabel.setFont(boldFont);
    }

    public void setMode(DisplayMode2 mode)
    {
        // Null counts as PROFIT_LOSS. Setting the current mode again is a no-op; otherwise the
        // stored value is redrawn under the new mode.
        if (mode == null)
        {
            mode = DisplayMode2.PROFIT_LOSS;
        }

        if (mode == this.mode)
        {
            return;
        }

        this.mode = mode;
        setValue(value);
    }

    public void applyTheme(LookSettings newSettings)
    {
        foreground = newSettings.getColor("foreground");
        Color displayColor = foreground;

        // The color is chosen by the same sign rule as setValue. In MONETARY mode, or for a zero
        // value, it stays the theme foreground.
        if (mode == DisplayMode2.PROFIT_LOSS)
        {
            int sign = LayoutUtils.compareSign(value);

            if (sign > 0)
            {
                displayColor = LookSettings.DARK_GREEN;
            }
            else if (sign < 0)
            {
                displayColor = LookSettings.ERROR_RED;
            }
        }

        //if the display color is the same as the panel background color,
        //use a contrasting color
        if (newSettings.getColor("background").equals(displayColor))
        {
            // The contrasting color is also stored as foreground, so later setValue calls for zero
            // or MONETARY values stay readable too.
            foreground = ColorUtil.contrastColor(displayColor);
            displayColor = foreground;
        }

        amountLabel.setForeground(displayColor);
    }

    public JLabel getAmountLabel()
    {
        return amountLabel;
    }
}
