/*
 * Hides its PriceSelector when run; scheduleHide reuses one instance and passes it to
 * SwingUtils.invokeLater.
 */
package CVS.gui.ladder.selector.popup;

import CVS.util.RunnableTask;

import java.util.Objects;

class HidePriceSelectorTask
        extends RunnableTask
{
    final PriceSelector selector;

    HidePriceSelectorTask(PriceSelector selector)
    {
        Objects.requireNonNull(selector);

        this.selector = selector;
    }

    public void execute()
    {
        selector.hide();
    }
}
