/*
 * Forwards SubmitCallback events to TimePickerDialog: onOk issues the Ok command and onCancel the
 * Cancel command. The dialog registers it on its TimePickerPane with addAction and removes it with
 * removeAction in destroy.
 */
package CVS.ComponentsV2.datepicker;

import java.util.Objects;

class SelectionListener implements SubmitCallback {

    ////////////////////// Object (de-)construction  ///////////////////////////////////////////////
    SelectionListener(TimePickerDialog aOwner) {
        super();
        Objects.requireNonNull(aOwner);
        owner = aOwner;
    }

    ///////////////////////  Interface SubmitCallback /////////////////////////////////////////////
    @Override
    public void onOk() {
        owner.onCommand("Ok");
    }

    @Override
    public void onCancel() {
        owner.onCommand("Cancel");
    }

    ////////////////////  Instance fields //////////////////////////////////////////////////////////
    final TimePickerDialog owner;
}
