/*
 * Edits a duration in milliseconds as four bounded integer fields stacked vertically: days 0–999,
 * hours 0–23, and minutes and seconds 0–59. setDuration splits a millisecond count into those
 * fields, and getDuration multiplies them back and adds them up. Any part below one second is
 * dropped on the round trip.
 */
package CVS.contingency3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class DurationEditor extends ComponentPanel
{
    private IntegerEditor daysField = new IntegerEditor("", 0, 0, 999);
    private IntegerEditor hoursField = new IntegerEditor("", 0, 0, 23);
    private IntegerEditor minutesField = new IntegerEditor("", 0, 0, 59);
    private IntegerEditor secondsField = new IntegerEditor("", 0, 0, 59);

    public DurationEditor()
    {
        buildFields();
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        daysField.destroy();
        hoursField.destroy();
        minutesField.destroy();
        secondsField.destroy();
        super.destroy();
    }

    public void setDuration(long duration)
    {
        // splits milliseconds into days, hours, minutes and seconds
        int days = (int) (duration / 8.64E07);
        // Days come from a floating-point division truncated by the cast, and each later field
        // works on the remainder of the one before. For 90061500 ms this gives 1 day, 1 hour, 1
        // minute and 1 second, with 500 ms left over that no field shows.
        long daysRemainder = duration % 86400000L;
        int hours = (int) (daysRemainder / 3.6E06);
        long hoursRemainder = daysRemainder % 3600000L;
        int minutes = (int) (hoursRemainder / 60000.0D);
        long minutesRemainder = hoursRemainder % 60000L;
        int seconds = (int) (minutesRemainder / 1000.0D);
        long secondsRemainder = minutesRemainder % 1000L;

        daysField.setValue(days);
        hoursField.setValue(hours);
        minutesField.setValue(minutes);
        secondsField.setValue(seconds);
    }

    public long getDuration()
    {
        // Each field value is multiplied by a long constant, so the sum is computed in long
        // arithmetic. Even 999 days plus the maximum of every other field stays well within range.
        return daysField.getValue() * 86400000L +
               hoursField.getValue() * 3600000L +
               minutesField.getValue() * 60000L +
               secondsField.getValue() * 1000L;
    }

    private void buildFields()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(createField("Days", daysField));
        add(createField("Hours", hoursField));
        add(createField("Minutes", minutesField));
        add(createField("Seconds", secondsField));
    }

    private ComponentPanel createField(String label, IntegerEditor editor)
    {
        Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = FallbackFont.getMetrics(labelFont);
        // The editor is as wide as six 'W' characters plus 30 pixels and as tall as the line
        // height plus 6. Every row uses the same font, so all four editors get the same size and
        // line up.
        int editorWidth = fontMetrics.charWidth('W') * 6 + 30;
        int editorHeight = fontMetrics.getHeight() + 6;
        JLabel jLabel = new JLabel(label);

        jLabel.setFont(labelFont);
        editor.setFont(labelFont);
        editor.setFieldSize(editorWidth, editorHeight);

        ComponentPanel panel = new ComponentPanel();

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(jLabel);
        // The glue pushes the editor to the right edge and keeps the label on the left.
        panel.add(Box.createHorizontalGlue());
        panel.add(editor);
        return panel;
    }
}
