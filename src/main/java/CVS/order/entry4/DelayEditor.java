/*
 * Compact editor for a positive interval, made of an integer spinner beside a minutes/seconds
 * combo; setMillis and getMillis convert between that pair and milliseconds. Changes in either
 * child are re-sent as string actions to the registered StringActionListeners, which is how
 * OrderTimingPanel hears about them.
 */
package CVS.order.entry4;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.BoxLayout;

class DelayEditor extends CVS.ComponentsV2.ComponentPanel implements CVS.ComponentsV2.listener.StringActionListener,
                CVS.ComponentsV2.listener.ValueListener
{
    private CVS.ComponentsV2.editors.IntegerEditor valueSpinner;
    private CVS.ComponentsV2.TextComboBox unitCombo;

    private List/*<StringActionListener>*/ listeners;

    DelayEditor(String text)
    {
        final Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
        final FontMetrics metrics = CVS.ComponentsV2.FallbackFont.getMetrics(font);
        // Row height is the font line height plus 3 pixels of padding above and below.
        final int height = metrics.getHeight() + 3 * 2;

        valueSpinner = new CVS.ComponentsV2.editors.IntegerEditor("int_editor",
                        1, 1, Integer.MAX_VALUE
        );
        valueSpinner.setFont(font);
        valueSpinner.setHeight2(height);
        valueSpinner.addListener(this);

        unitCombo = new CVS.ComponentsV2.TextComboBox("unit_combo");
        unitCombo.addItem(DelayUnit.MINUTES);
        unitCombo.addItem(DelayUnit.SECONDS);
        // Registered as a ValueListener, so combo changes arrive through putObject rather than
        // actionPerformed.
        unitCombo.addComboListener((CVS.ComponentsV2.listener.ValueListener) this);
        unitCombo.setFont(font);
        unitCombo.setFixedHeight(height);

        listeners = new ArrayList(1);

        setFont(font);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        add(Box.createHorizontalGlue());
        add(valueSpinner);
        add(Box.createHorizontalStrut(3));
        add(unitCombo);
        add(Box.createHorizontalStrut(1));
    }

    @Override
    public void destroy()
    {
        // Returns without detaching or disposing anything when canClose() reports true.
        if (canClose())
            return;

        valueSpinner.removeListener(this);
        unitCombo.removeComboListener((CVS.ComponentsV2.listener.ValueListener) this);
        listeners.clear();
        listeners = null;
        valueSpinner.destroy();
        unitCombo.dispose();
    }

    @Override
    public void setFont(Font font)
    {
        // The null checks let this run before the constructor has created the child editors.
        if (valueSpinner != null)
            valueSpinner.setFont(font);
        if (unitCombo != null)
            unitCombo.setFont(font);
        super.setFont(font);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        valueSpinner.setEnabled(enabled);
        unitCombo.setEnabled(enabled);
    }

    void setMillis(long millis)
    {
        // Whole minutes are preferred: 120000 ms gives MINUTES with 2, while 90000 ms, or 0 (zero
        // minutes), falls back to SECONDS showing 90 or 0.
        final long minutes = millis / (60 * 1000);
        if (millis % (60 * 1000) == 0 && minutes != 0)
        {
            unitCombo.setSelectedItem(DelayUnit.MINUTES);
            valueSpinner.setValue((int) (millis / (60 * 1000)));
        }
        else
        {
            unitCombo.setSelectedItem(DelayUnit.SECONDS);
            // The int cast and toSeconds truncate, so 1500 ms shows as 1 second.
            valueSpinner.setValue((int) TimeUnit.MILLISECONDS.toSeconds(millis));
        }
    }

    long getMillis()
    {
        final int number = valueSpinner.getValue();
        final DelayUnit unit = (DelayUnit) unitCombo.getSelectedItem();
        // Any selection other than MINUTES is treated as seconds; 5 with MINUTES gives 300000 ms.
        return unit == DelayUnit.MINUTES ? TimeUnit.MINUTES.toMillis(number) : TimeUnit.SECONDS.toMillis(number);
    }

    void addListener(CVS.ComponentsV2.listener.StringActionListener listener)
    {
        listeners.add(listener);
    }

    void removeListener(CVS.ComponentsV2.listener.StringActionListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void actionPerformed(String event)
    {
        // Spinner changes are relayed with their original event string.
        for (Iterator iter = listeners.iterator(); iter.hasNext();)
            ((CVS.ComponentsV2.listener.StringActionListener) iter.next()).actionPerformed(event);
    }

    @Override
    public void putObject(String name, Object value)
    {
        // Combo changes are passed on by name only; the new value itself is not forwarded.
        for (Iterator iter = listeners.iterator(); iter.hasNext();)
            ((CVS.ComponentsV2.listener.StringActionListener) iter.next()).actionPerformed(name);
    }

    @Override
    public void putString(String name, String value)
    {
    }

    @Override
    public void putBoolean(String name, boolean state)
    {
    }

    /**
     * Sets the spinner's width; OrderTimingPanel passes its date picker width so the spinner lines
     * up with the date column.
     */
    void setValue(int width)
    {
        valueSpinner.setWidth2(width);
    }

    /**
     * Sets the combo's width; OrderTimingPanel passes its time picker width so the combo lines up
     * with the time column.
     */
    void setUnit(int width)
    {
        unitCombo.applyWidth(width);
    }


}
