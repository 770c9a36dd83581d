/*
 * Callback that receives one OptionsView per call.
 */
package CVS.ui.options;

public interface RowConsumer {

	void accept(OptionsView view);
}
