/*
 * Wraps a CalendarView in a popup titled Date Picker and records whether Ok was chosen. The view
 * reports its actions through the popup's action listener, and onCommand turns Ok and Cancel into
 * a close request. setDate and getDate pass straight through to the view.
 */
package CVS.ComponentsV2.datepicker;

import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;
import CVS.util.DateTime;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class DatePickerDialog extends PopupContent {

    //////////////////////////  Editor object lifecycle methods ///////////////////////////////////
    public DatePickerDialog() {
        this(new DateTime());
    }

    /**
     * buildUi must run before setDate, which uses picker; the view first shows today and is then
     * moved to aDate.
     */
    public DatePickerDialog(DateTime aDate) {
        super();
        setTitle(Messages.getMessage("General", "Date Picker"));
        buildUi();
        setDate(aDate);
    }

    @Override
    public void destroy() {
        if ( canClose() ) return;
        picker.destroy();
        super.destroy();
    }

    private void buildUi() {
        picker = new CalendarView();
        picker.setBorder(BorderFactory.createLoweredBevelBorder());
        picker.addActionListener(getActionListener());
        setLayout(new BorderLayout());
        add(picker, BorderLayout.CENTER);
    }

    @Override
    protected void onCommand(String aCommand) {
        // okPressed is set before requestClose, so wasConfirmed is already true while closing
        // proceeds; Cancel leaves it false, and other commands go to the superclass.
        if ( aCommand.equals("Ok") ) {
            okPressed = true;
            requestClose();
        } else if ( aCommand.equals("Cancel") )
            requestClose();
        else super.onCommand(aCommand);
    }

    public boolean wasConfirmed() {
        return this.okPressed;
    }

    public void setDate(DateTime aDate) {
        picker.setSelectedDate(aDate);
    }

    // Returns the selected date
    public DateTime getDate() {
        return picker.getSelectedDate();
    }

    ///////////////////////  Editor Instance fields ////////////////////////////////////

    private CalendarView picker;
    private boolean okPressed = false;
}
