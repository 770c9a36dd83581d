/*
 * Adapts StartStopListener callbacks to TimePickerDialog commands: onStart sends Ok and onStop
 * sends Cancel. The dialog registers it on its TimePickerPane with applySkin and removes it with
 * removeSkin in destroy.
 */
package CVS.ComponentsV2.datepicker;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

class OkCancelListener implements StartStopListener {

    ////////////////////// Object (de-)construction  ///////////////////////////////////////////////
    OkCancelListener(TimePickerDialog aOwner) {
        super();
        Objects.requireNonNull(aOwner);
        owner = aOwner;
    }

    ///////////////////  Interface StartStopListener //////////////////////////////////////////////////
    @Override
    public void onStart() {
        owner.onCommand("Ok");;
    }

    @Override
    public void onStop() {
        owner.onCommand("Cancel");
    }

    ////////////////////  Instance fields //////////////////////////////////////////////////////
    final TimePickerDialog owner;
}
