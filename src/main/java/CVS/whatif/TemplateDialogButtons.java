package CVS.whatif;

import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Passes the template dialog's button commands (Yes, No, Cancel...) to the dialog.
 */
class TemplateDialogButtons implements StringActionListener
{
  final TemplateDialog dialog;

  TemplateDialogButtons(final TemplateDialog dialog)
  {
    super();

    if (dialog == null)
    {
      throw new NullPointerException();
    }

    this.dialog = dialog;
  } /* <init> */

  @Override
  public void actionPerformed(String command)
  {
    dialog.handleButton(command);
  }
}
