/*
 * Hosts a TimePickerPane in a popup that closes on Ok or Cancel; the pane reports these through
 * OkCancelListener and SelectionListener. Only Ok copies the pane's time into time and sets
 * confirmed, so callers should check wasConfirmed before relying on getTime.
 */
package CVS.ComponentsV2.datepicker;

import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;
import CVS.util.DateTime;

import java.awt.BorderLayout;

public class TimePickerDialog extends PopupContent {

    //////////////////////////  Editor object lifecycle methods ///////////////////////////////////////////////
    public TimePickerDialog(TimeFormat aCalendar, DateTime aTime) {
        super();

        // time starts as aTime, so getTime returns it after Cancel or any close without Ok;
        // setTime updates only the pane.
        time = aTime;
        setTitle(Messages.getMessage("OrderEntry", "id_time_picker"));
        okCancelListener = new OkCancelListener(this);
        selectionListener = new SelectionListener(this);
        timePicker = new TimePickerPane(aCalendar);
        timePicker.applySkin(okCancelListener);
        timePicker.addAction((SubmitCallback)selectionListener);
        buildUi();
        setTime(aTime);
    }

    @Override
    public void destroy() {
        if ( canClose() ) return;

        // The same listener objects registered in the constructor are removed here before the pane
        // is destroyed.
        timePicker.removeAction((SubmitCallback)selectionListener);
        timePicker.removeSkin(okCancelListener);
        timePicker.destroy();
        super.destroy();
    }

    private void buildUi() {
        setLayout(new BorderLayout());
        add(timePicker, BorderLayout.CENTER);
    }

    public void setTime(DateTime aTime) {
        timePicker.setTime(aTime);
    }

    @Override
    protected void onCommand(String aCommand) {
        if ( aCommand.equals("Ok") ) {
            this.confirmed = true;
            this.time = timePicker.getTime();
            requestClose();
        } else if ( aCommand.equals("Cancel") ) requestClose();
        else super.onCommand(aCommand);
    }

    public boolean wasConfirmed() {
        return this.confirmed;
    }

    public DateTime getTime() {
        return this.time;
    }

    ///////////////////////////  Editor Instance fields ////////////////////////////////////////////////
    private boolean confirmed;
    private DateTime time;
    private TimePickerPane timePicker;
    private OkCancelListener okCancelListener;
    private SelectionListener selectionListener;
}
