/*
 * Builds a preview dialog from the positions and the owner's market data and shows it modally
 * under the given title. It then writes the confirmation and the selected previews into the shared
 * result and destroys the dialog. If the dialog is not built, nothing is written.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.orderentry3.PreviewDialog;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

class RolloverOpenTask extends RunnableTask
{
    final ObjectListView position;

    final String title;

    final RolloverResult result;

    final RolloverAction owner;

    RolloverOpenTask(RolloverAction owner, ObjectListView position, String title, RolloverResult result)
    {
        this.position = position;
        this.title = title;
        this.result = result;
        this.owner = owner;
    }

    @Override
    protected void execute()
    {
        PreviewDialog dlgPreview = new PreviewDialog(position, owner.marketData);

        if (dlgPreview.isBuilt())
        {
            dlgPreview.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), title, true);

            result.success = dlgPreview.isConfirmed();
            result.positions = dlgPreview.getSelectedPreviews();
            dlgPreview.destroy();
        }
    }
}
