/*
 * Status bar text item styled for loading progress: no panel, a fixed panel color, white text and
 * alignment 3; WorkspaceLoader sets its text.
 */
package CVS.workspace;

import CVS.statusbar.TextStatusItem;

import java.awt.Color;
import java.util.Objects;

class LoadingProgressBar extends TextStatusItem {
   public LoadingProgressBar(final WorkspaceLoader owner) {
      this.owner = Objects.requireNonNull(owner);
      setAlignment(3);
      setPanelFlag(false);
      setPanelColor(new Color(35, 65, 130));
      setForeground(Color.WHITE);
   }

   private final WorkspaceLoader owner;
}
