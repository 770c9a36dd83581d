/*
 * Shows the defaults wizard page over the owner's contract view. Only if it finishes successfully
 * does it post an ApplyDefaultsTask to the wizard context to prune stale cells. The page is
 * destroyed either way.
 */
package CVS.quotes;

import CVS.mdp.wizard.MdpWizardPage;
import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;

class OpenDefaultsWizardTask
    extends RunnableTask
{

    /**
     * Creates a new OpenDefaultsWizardTask object.
     */
    OpenDefaultsWizardTask(final DataSourceModel model)
    {
        super();

        this.model = model;
    }

    @Override
    public void execute()
    {
        final MdpWizardPage dialog = new MdpWizardPage();
        dialog.showPopupOnTop(model.owner.contractView, true);
        if(dialog.isSuccessful())
        {
            ContextRegistry.getOrCreateInstance().getContext("wizard").post(new ApplyDefaultsTask(this));
        }
        dialog.destroy();
    }
    final DataSourceModel model;
}
