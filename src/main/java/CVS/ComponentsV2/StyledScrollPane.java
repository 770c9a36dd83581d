/*
 * A JScrollPane whose viewport, and any column header view set later, get the
 * ThemeColors.ON_DARK_TEXT background. The JScrollPane constructors obtain their viewport from
 * createViewport, so every constructor here ends up with the styled viewport.
 */
package CVS.ComponentsV2;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class StyledScrollPane extends JScrollPane
{
  public StyledScrollPane()
  {
    super();
  }

  public StyledScrollPane(Component component)
  {
    super(component);
  }
  
  public StyledScrollPane(Component component,int verticalScrollBarPolicy, int horizontalScrollBarPolicy)
  {
    super(component, verticalScrollBarPolicy,horizontalScrollBarPolicy);
  }
  
  @Override
  protected JViewport createViewport()
  {
    JViewport viewport = super.createViewport();
    viewport.setBackground(ThemeColors.ON_DARK_TEXT);
    return viewport;
  }
  
  @Override
  public void setColumnHeaderView(Component component)
  {
    // A null header is passed on unstyled, which removes the header.
    if (component != null)
    {
      component.setBackground(ThemeColors.ON_DARK_TEXT);
    }
    super.setColumnHeaderView(component);
  }
  
  
}
