package CVS.workspace;

import javax.swing.JPopupMenu;

public interface PopupMenuContributor
{
   /**
    * Implementations add their own entries to the popup passed in.
    */
   void contributePopupMenu(JPopupMenu popup);
}
