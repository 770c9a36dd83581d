/*
 * Shows one horizontal row: the translated "instruments" caption with a colon, followed by a value
 * label that setValue fills. A gray line at the top separates the row from the content above it.
 * Both labels follow the panel font and the theme foreground, and the panel takes the theme
 * background.
 */
package app.ui.exchange;

import CVS.ComponentsV2.ComponentPanel;
import CVS.instruments.InstrumentLabels;
import CVS.equities.monitor.settings.LookSettings;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class LabelValueRow extends ComponentPanel
    {
    //
    // FIELDS (private final)
    //

    private final JLabel _keyLabel;
    private final JLabel _valueLabel;

    //
    // CONSTRUCTORS (public)
    //

    public LabelValueRow()
        {
        String key = InstrumentLabels.translateLabel("instruments");

        _keyLabel = new JLabel(key + ":");
        _valueLabel = new JLabel();

        // layout

        layoutComponents();

        // add border (at top) to separate section

        Color lineColor = new Color(0x9F9F9F);
        Border padding = BorderFactory.createEmptyBorder(5, 0, 5, 0);

        // The outer border draws a 1 pixel line along the top only; the inner empty border adds 5
        // pixels above and below inside that line.
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, lineColor), padding));
        }

    //
    // PUBLIC METHODS
    //

    @Override
    public void release()
        {
        if (canClose())
            return;

        super.release();
        }

    //
    // PRIVATE METHODS
    //

    private void layoutComponents()
        {
        // layout using box layout

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // A 5 pixel left margin, a 4 pixel gap between caption and value, glue that pushes the
        // pair to the left, then a 5 pixel right margin.
        add(Box.createHorizontalStrut(5));
        add(_keyLabel);
        add(Box.createHorizontalStrut(4));
        add(_valueLabel);
        add(Box.createHorizontalGlue());
        add(Box.createHorizontalStrut(5));
        }

    //
    // OVERRIDDEN (public)
    //

    @Override
    public void setFont(final Font font)
        {
        super.setFont(font);

        // If setFont runs from a superclass constructor, the final label fields are still null.
        if (_valueLabel == null)
            return;

        _valueLabel.setFont(font);
        _keyLabel.setFont(font);
        }

    //
    // THEME SUPPORT
    //

    public void applyTheme(final LookSettings theme)
        {
        Color bk = theme.getColor("background");
        Color fore = theme.getColor("foreground");

        setBackground(bk);

        _keyLabel.setForeground(fore);
        _valueLabel.setForeground(fore);
        }

    public void setValue(final String value)
        {
        _valueLabel.setText(value);
        }
    }
