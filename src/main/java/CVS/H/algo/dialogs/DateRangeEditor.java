/*
 * Edits a date-and-time parameter with a date spinner and a time spinner placed side by side in a
 * DateRowPanel, which also passes font changes on to both. The constructor builds both editors
 * from the initial value and the optional min/max constraints, and wraps the same row in a labeled
 * panel that handles label sizing. getDateValue merges the date from the first editor with the
 * hour, minute and second from the second into one millisecond value. setDateValue and setValue
 * push a single value into both editors.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.ClockPosition;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.Side;
import CVS.ComponentsV2.editors.StyleOptions;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeEditorBuilder;
import CVS.ComponentsV2.form.CalendarButtonFactory;
import CVS.ComponentsV2.form.LabeledComponent;
import CVS.ComponentsV2.form.TimeoutEditItem;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

import qst.trading.params.ConstrainsDate;
import qst.trading.params.Value;
import qst.trading.params.ValueDate;

class DateRangeEditor
    extends ComponentPanel
    implements ParamComponent
{
    private String name;

    private DateEditor dateSpinner;

    private TimeEditor timeSpinner;

    private ComponentPanel fieldPanel;
    
    private LabeledComponent labeledPanel;

    public DateRangeEditor(String name, ConstrainsDate constrains, final ValueDate value)
    {
        this.name = name;
        dateSpinner = createDateSpinner(name, constrains, value);
        timeSpinner = createTimeSpinner(name, constrains, value);
        
        // The row uses a horizontal BoxLayout, and the leading glue pushes the two editors to its
        // right edge.
        DateRowPanel mainPanel = new DateRowPanel(this);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.add(Box.createHorizontalGlue());
        mainPanel.addComponent(dateSpinner);
        mainPanel.add(Box.createHorizontalStrut(5));
        mainPanel.addComponent(timeSpinner);

        fieldPanel = mainPanel;
        // labeledPanel wraps fieldPanel, but only fieldPanel is added to this panel; label width
        // and size calls go through labeledPanel.
        labeledPanel = createLabeledPanel(name, fieldPanel);

        setLayout(new BorderLayout());
        add(fieldPanel, BorderLayout.CENTER);
    }

    @Override
    public void destroy()
    {
    	// Returns without releasing anything when canClose() reports true; otherwise both editors
    	// and the label panel are destroyed before the panel itself.
    	if (canClose())
    		return;
    	
    	dateSpinner.destroy();
    	timeSpinner.destroy();
    	labeledPanel.destroy();
    	super.destroy();
    }
    
    private DateEditor createDateSpinner(String name, ConstrainsDate constrains, final ValueDate value)
    {
        StyleOptions options = new StyleOptions();
        options.setForeground(new DateTime(value.value().getTime()));
        options.setRenderer(new CalendarButtonFactory());
        options.setOpaque(true);
        options.setVisible(false);
        options.setSide(Side.RIGHT);

        // Each bound is optional: a null constraint, or a null min or max, leaves that option
        // unset.
        if (constrains != null)
        {
            if (constrains.minVal() != null)
            {
                options.setBackground(new DateTime(constrains.minVal().value().getTime()));
            }
            if (constrains.maxVal() != null)
            {
                options.setBorderColor(new DateTime(constrains.maxVal().value().getTime()));
            }
        }

        DateEditor spinner = new DateEditor(name, options);
        spinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);

        // The field is seven times the default plain font size wide, so a 12-point font gives 84.
        int width = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize() * 7;
        spinner.getTextEditor().setWidth(width);
        spinner.setSize2((Dimension)null);
        
        return spinner;
    }

    private TimeEditor createTimeSpinner(String name, ConstrainsDate constrains, final ValueDate value)
    {
        TimeEditorBuilder builder = new TimeEditorBuilder();

        builder.setColors(new DateTime(value.value().getTime()));
        builder.setButtonStyle(new TimeoutEditItem());
        builder.setClockMode(ClockPosition.RIGHT);

        if (constrains != null)
        {
            if (constrains.minVal() != null)
            {
                builder.setHoverColors(new DateTime(constrains.minVal().value().getTime()));
            }
            if (constrains.maxVal() != null)
            {
                builder.setPressedColors(new DateTime(constrains.maxVal().value().getTime()));
            }
        }

        TimeEditor timeEditor = new TimeEditor(name, builder);
        timeEditor.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        int charsNumber = 6;
        int minimumWidth = 11;
        // Width is six characters at the font size, with a floor of 11 per character: a 10-point
        // font gives 66 and a 14-point font gives 84.
        int fieldWidth =
            (font.getSize() < minimumWidth) ? (minimumWidth * charsNumber) : (font
                .getSize() * charsNumber);
        timeEditor.getTextEditor().setWidth(fieldWidth);
        timeEditor.setSize2((Dimension)null);
        
        return timeEditor;
    }

    private LabeledComponent createLabeledPanel(String labelText,
        ComponentPanel editorPanel)
    {

        LabeledComponent labelPanel = new LabeledComponent(labelText, editorPanel);
        labelPanel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        int fontSize = labelPanel.getFont().getSize();
        // Label width and height are both derived from the label's font size through
        // SwingUtils2.linearScale.
        int labelWidth = (int) SwingUtils2.linearScale(140, 250, fontSize);
        int labelHeight = (int) SwingUtils2.linearScale(23, 40, fontSize);
        labelPanel.setLabelSize(new Dimension(labelWidth, labelHeight));
        return labelPanel;
    }

    @Override
    public String getTitle()
    {
        return name;
    }

    @Override
    public JComponent getEditorComponent()
    {
        return fieldPanel;
    }

    public ValueDate getDateValue()
    {
        DateTime dateSpinnerValue = dateSpinner.getValue();
        DateTime timeSpinnerValue = timeSpinner.getTime();
        
        long timeInMillis = 0;
        // Starts from the server calendar, fills it from the date editor, then overwrites the time
        // fields using the time editor's 12-hour values.
        CalendarClock calendar = CalendarClock.getServerCalendar();
        try
        {
            // set date part
            calendar.setTimeInMillis(dateSpinnerValue.getMillis());
            // now set time part
            if (timeSpinnerValue.getAmPm() == Calendar.AM)
            {
                int hour = timeSpinnerValue.getHour();
                if (hour == 12)
                {
                    hour = 0;
                }

                calendar.setField(Calendar.HOUR_OF_DAY, hour);
            }
            else
            {
                int hour = timeSpinnerValue.getHour();
                if (hour == 12)
                {
                    hour = 0;
                }

                calendar.setField(Calendar.HOUR_OF_DAY, 12 + hour);
            }
            calendar.setField(Calendar.MINUTE, timeSpinnerValue.getMinute());
            calendar.setField(Calendar.SECOND, timeSpinnerValue.getSecond());
            // Milliseconds are zeroed so the result is a whole second.
            calendar.setField(Calendar.MILLISECOND, 0);

            timeInMillis = calendar.getTimeInMillis();
        }
        catch (Throwable t)
        {
        	// If any step fails, the error is reported and timeInMillis stays 0, so the returned
        	// value is the Date at millisecond 0.
        	ErrorReporter.report(t, getClass(), "TAG - get value from date field");
        }
        // The calendar is handed back through setServerCalendar whether or not the conversion
        // succeeded.
        CalendarClock.setServerCalendar(calendar);
        return new ValueDate(new Date(timeInMillis));
    }

    public void setDateValue(ValueDate value)
    {
        // Both editors receive the same instant, and each displays its own part of it.
        dateSpinner.setDate(new DateTime(value.value().getTime()));
        timeSpinner.setTime(new DateTime(value.value().getTime()));
    }
    
    @Override
    public void setInputEnabled(boolean value)
    {
        dateSpinner.setEnabled(!value);
        timeSpinner.setEnabled(!value);
    }

	@Override
	public int getLabelWidth()
	{
		return labeledPanel.getLabelWidth();
	}

	@Override
	public void setLabelSize(Dimension labelSize)
	{
		labeledPanel.setLabelSize(labelSize);
	}

	@Override
	public void setValue(Value value)
	{
		// The cast requires a ValueDate; any other Value type throws ClassCastException.
		setDateValue((ValueDate)value);
	}
}
