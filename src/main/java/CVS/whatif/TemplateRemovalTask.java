package CVS.whatif;

import java.util.Vector;

/**
 * Deletes one template and shows the remaining names in the template dialog's list.
 */
class TemplateRemovalTask implements Runnable
{
  final TemplateDialog dialog;
  private final String name;

  TemplateRemovalTask(final TemplateDialog dialog, String name)
  {
    super();

    if (dialog == null)
    {
      throw new NullPointerException();
    }

    this.dialog = dialog;
    this.name = name;
  } /* <init> */

  @Override
  public void run()
  {
    Vector v = dialog.deleteTemplate(name);
    dialog.templateList.setListData(v);
  }
}
