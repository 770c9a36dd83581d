/*
 * A non-focusable JWindow excluded from application modality, whose update only delegates to paint
 * and whose show packs before showing.
 */
package CVS.quoteboard;

import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JWindow;

class OverrideRedirectWindow
extends JWindow
{

  OverrideRedirectWindow(Window owner)
  {
    super(owner);
    setFocusableWindowState(false);
    setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    setName("###overrideRedirect###");
  }

  @Override
public void update(Graphics g)
  {
    paint(g);
  }

  @Override
public void show()
  {
    pack();
    super.show();
  }
}
