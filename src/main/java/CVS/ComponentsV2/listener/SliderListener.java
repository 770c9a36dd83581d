/*
 * Callback receiving the field whose value changed and the new value.
 */
package CVS.ComponentsV2.listener;

import CVS.ComponentsV2.editors.CurrencyField;

public interface SliderListener
{
    void onValueChanged(CurrencyField source, double newValue);
}
