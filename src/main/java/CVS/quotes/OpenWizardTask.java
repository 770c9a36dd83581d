/*
 * Shows the data-source wizard panel over the owner's contract view. Only if it finishes
 * successfully does it post a TradingType built from this task to the wizard context. The panel is
 * destroyed either way.
 */
package CVS.quotes;

import CVS.mdp.wizard.MdpWizardPanel;
import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;

class OpenWizardTask
    extends RunnableTask
{
    /**
     * Creates a new OpenWizardTask object.
     */
    OpenWizardTask(DataSourceModel model)
    {
        super();

        this.model = model;
    }

    @Override
    public void execute()
    {
        final MdpWizardPanel dialog = new MdpWizardPanel(true);
        dialog.showPopupOnTop(model.owner.contractView, true);
        if(dialog.isSuccessful())
        {
            ContextRegistry.getOrCreateInstance().getContext("wizard").post(new TradingType(this));
        }
        dialog.destroy();
    }
    final DataSourceModel model;
}
