/*
 * Editor for a ForwardCurveStartDate built from three radio choices in one group: today, a
 * days-ago spinner limited to 1 to 30, and a date field with a calendar button. setValue and
 * getValue translate between the selected radio with its control and a ForwardCurveStartDate.
 * setDays and setDate also select the matching radio. The wheel listener reaches into the
 * package-visible daysSpinner field, and the calendar button opens a date picker seeded from the
 * date field.
 */
package CVS.forwardcurve;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.editors.DateTextField;
import CVS.ComponentsV2.editors.IconItem;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.TimeFormat;
import CVS.ComponentsV2.datepicker.DatePickerDialog;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.DateTime;

import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

class StartDatePanel extends ComponentPanel implements StringActionListener {

    private RadioButton todayRadio;
    private RadioButton nDaysRadio;
    private RadioButton dateRadio;

    /**
     * Package-visible so DaysSpinnerWheelListener can step and focus it.
     */
    IntegerField2 daysSpinner;
    private DateTextField dateField;
    private IconItem calendarButton;

    private DaysSpinnerWheelListener wheelListener;

    public StartDatePanel() {
        super();

        todayRadio = new RadioButton( "today", Messages.getMessage( "General", "id_today" ) );
        // The n-days and date radios have empty labels, and their meaning comes from the controls
        // placed next to them in buildLayout.
        nDaysRadio = new RadioButton( "n_days", "" );
        dateRadio = new RadioButton( "date", "" );

        RadioGroup selectionGroup = new RadioGroup();
        selectionGroup.addRadio( todayRadio );
        selectionGroup.addRadio( nDaysRadio );
        selectionGroup.addRadio( dateRadio );

        daysSpinner = new IntegerField2( "" );
        daysSpinner.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
        daysSpinner.setMinimum( 1 );
        daysSpinner.setMaximum( 30 );

        wheelListener = new DaysSpinnerWheelListener( this );
        daysSpinner.addMouseWheelListener( wheelListener );

        dateField = new DateTextField( "", TimeFormat.DATE );

        calendarButton = new IconItem( "calendar", IconLoader.loadIcon( "Calendar" ) );

        buildLayout();

        // The defaults are 1 day, the current date in the date field and the today radio selected,
        // so getValue returns a today start date until the user changes the choice.
        daysSpinner.setValue( 1 );
        dateField.setDate( new DateTime() );

        todayRadio.setSelected( true );

        calendarButton.addActionListener( this );
    }

    @Override
    public void destroy() {
        if( canClose() ) {
            return;
        }

        calendarButton.removeActionListener4( this );

        // The wheel listener is detached from the spinner before it is released.
        daysSpinner.removeMouseWheelListener( wheelListener );
        wheelListener.release();

        daysSpinner.dispose();
        dateField.dispose();
        calendarButton.dispose();

        todayRadio.dispose();
        nDaysRadio.dispose();
        dateRadio.dispose();

        super.destroy();
    }

    private void buildLayout() {

        FontMetrics fontMetrics = FallbackFont.getMetrics( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
        // Both editors get the width of six 'W' characters plus 30 and the font height plus 6. For
        // example, a 10-pixel W and a 16-pixel line give 90 by 22, and the calendar button becomes
        // a square of that height.
        int contentWidth = fontMetrics.charWidth( 'W' ) * 6 + 30;
        int controlHeight =  fontMetrics.getHeight() + 6;

        daysSpinner.setFixedSize( contentWidth, controlHeight );
        dateField.setFixedSize( contentWidth, controlHeight );
        calendarButton.setButtonSize( controlHeight, controlHeight );

        // Three rows are stacked vertically: the today radio; the days radio, spinner and days-ago
        // label; and the date radio, date field and calendar button.
        ComponentPanel panel1 = new ComponentPanel();
        panel1.setLayout( new BoxLayout( panel1, BoxLayout.X_AXIS ) );
        panel1.add( todayRadio );
        panel1.add( Box.createHorizontalGlue() );

        ComponentPanel panel2 = new ComponentPanel();
        panel2.setLayout( new BoxLayout( panel2, BoxLayout.X_AXIS ) );
        panel2.add( nDaysRadio );
        panel2.add( daysSpinner );
        panel2.add( new AutoSizeLabel( " " + Messages.getMessage( "General", "id_days_ago" ) ) );
        panel2.add( Box.createHorizontalGlue() );

        ComponentPanel panel3 = new ComponentPanel();
        panel3.setLayout( new BoxLayout( panel3, BoxLayout.X_AXIS ) );
        panel3.add( dateRadio );
        panel3.add( dateField );
        panel3.add( calendarButton );
        panel3.add( Box.createHorizontalGlue() );

        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        add( panel1 );
        add( Box.createVerticalStrut( 5 ) );
        add( panel2 );
        add( Box.createVerticalStrut( 5 ) );
        add( panel3 );
        add( Box.createVerticalGlue() );
    }

    /**
     * A null value leaves the panel unchanged. For each type only the matching control is updated,
     * so the other controls keep their previous contents.
     */
    public void setValue( ForwardCurveStartDate startDate ) {
        if( startDate == null ) return;

        StartDateType type = startDate.getType();
        if( type == StartDateType.TODAY ) {
            todayRadio.setSelected( true );

        }
        else if( type == StartDateType.N_DAYS_AGO ) {
            nDaysRadio.setSelected( true );

            daysSpinner.setValue( startDate.getDaysAgo() );

        }
        else if( type == StartDateType.DATE ) {
            dateRadio.setSelected( true );

            dateField.setDate( startDate.getDate() );
        }
    }

    /**
     * Returns null only if no radio is selected. The day count and the date are read from the
     * controls at call time.
     */
    public ForwardCurveStartDate getValue() {

        if( todayRadio.isSelected() ) {
            return new ForwardCurveStartDate();
        }
        else if( nDaysRadio.isSelected() ) {
            return new ForwardCurveStartDate( daysSpinner.getValue() );
        }
        else if( dateRadio.isSelected() ) {
            return new ForwardCurveStartDate( dateField.getValue() );
        }
        else {
            return null;
        }
    }

    @Override
    public void actionPerformed( String command ) {

        // The picker is shown over this panel, and its result is read as soon as showPopupOnTop
        // returns. The date field changes only when the picker was confirmed, and the dialog is
        // destroyed either way.
        if( command.equals( "calendar" ) ) {
            DatePickerDialog dateDialog = new DatePickerDialog( dateField.getValue() );
            dateDialog.showPopupOnTop( this, true );

            if( dateDialog.wasConfirmed() ) {
                dateField.setDate( dateDialog.getDate() );
            }

            dateDialog.destroy();

        }
    }

    public void setDays( int days ) {
        nDaysRadio.setSelected( true );
        daysSpinner.setValue( days );
    }

    public void setDate( DateTime date ) {
        dateRadio.setSelected( true );
        dateField.setDate( date );
    }

    @Override
    public void setEnabled( boolean enable ) {

        // Pushes the state to the panel itself and to each radio and editor.
        super.setEnabled( enable );

        todayRadio.setEnabled( enable );
        nDaysRadio.setEnabled( enable );
        dateRadio.setEnabled( enable );

        daysSpinner.setEnabled( enable );
        dateField.setEnabled( enable );
        calendarButton.setEnabled( enable );
    }
}
