/*
 * Worker thread that fetches the sorted template names from its dialog and replaces the dialog's
 * placeholder list contents with them.
 */
package CVS.whatif;

import CVS.util.WorkerThread;

import java.util.Vector;

class TemplateListLoader extends WorkerThread
{
  final TemplateDialog dialog;

  TemplateListLoader(final TemplateDialog dialog)
  {
    super();

    if (dialog == null)
    {
      throw new NullPointerException();
    }

    this.dialog = dialog;
  } /* <init> */

  @Override
  protected void doWork()
  {
    Vector v = dialog.loadTemplateNames();
    dialog.templateList.setListData(v);
  } /* doWork */
}
