package CVS.ComponentsV2;

import java.awt.BorderLayout;

/**
 * The title of a group of controls: one line of bold text.
 */
class ControlTitle extends TransparentPanel {

   ControlTitle(String title) {
      AutoSizeLabel label = new AutoSizeLabel(title);
      label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
      setLayout(new BorderLayout());
      add(label, BorderLayout.CENTER);
   }
}
