/*
 * Receiver that SubmitPane notifies on each OK or Cancel click.
 */
package CVS.ComponentsV2.datepicker;

public interface SubmitCallback {

    public void onOk();

    public void onCancel();
}
