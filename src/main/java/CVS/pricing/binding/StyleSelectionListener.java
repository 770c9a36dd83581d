/*
 * Callback through which the style popup reports a newly picked style.
 */
package CVS.pricing.binding;

public interface StyleSelectionListener {

    void onStyleSelected(FontStyle style);

}
