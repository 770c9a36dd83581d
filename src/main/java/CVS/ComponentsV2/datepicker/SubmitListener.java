/*
 * Receives the action string of a clicked SubmitButton, such as "Ok" or "Cancel".
 */
package CVS.ComponentsV2.datepicker;

public interface SubmitListener {

    public void onAction(String action);
}
