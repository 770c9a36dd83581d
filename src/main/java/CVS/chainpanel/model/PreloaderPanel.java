/*
 * Shows a loading icon centred horizontally between two glue components on the theme's background,
 * with moveBy given 200 by 200; theme must not be null.
 */
package CVS.chainpanel.model;

import CVS.ComponentsV2.ComponentPanel;
import CVS.IconLoader;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class PreloaderPanel extends ComponentPanel
{

  public PreloaderPanel(PadTheme theme)
  {
    JLabel preloaderL = new JLabel(IconLoader.loadIcon("Preloader 2"));
    setBackground(theme.getBackground());
    moveBy(200, 200);
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(Box.createHorizontalGlue());
    add(preloaderL);
    add(Box.createHorizontalGlue());
  }


}
