package CVS.chart.renderer;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.properties.Property;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DataViewUtils
{
  /**
   *  Create a standard two column property panel.
   *
   *  @param key  the label to associate with the component
   *  @param p  the property to update
   *  @return  the created panel
   */
  public static ComponentPanel createPropertyPanel(String key, Property p)
  {
    // Any failure building the label or the property's component is reported and an empty panel is
    // returned, so callers never get null.
    try
    {
      AutoSizeLabel l = new AutoSizeLabel(key);
      JComponent c = p.getOrCreateComponent();
      return DataViewUtils.createPairPanel(l, c, false );
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, DataViewUtils.class, "DataViewUtils - createPropertyPanel() for property " + p);
    }
    return new ComponentPanel();
  }

  /**
   *  Create a two column  panel.
   *
   *  @param c1     the label to associate with the component
   *  @param c2     the property to update
   *  @param isTransparent  the panel is transaprent or not
   *  @return  the created panel
   */
  public static ComponentPanel createPairPanel(JComponent c1, JComponent c2, boolean isTransparent)
  {
    ComponentPanel cp = null;

    if (isTransparent == true)
    {
      cp = new TransparentPanel();
    }
    else
    {
      cp = new ComponentPanel();
    }

    try
    {
      // Components other than labels and check boxes get a fixed size: six widths of "W" but at
      // least 100 px wide, and the line height plus 5 but at least 20 px high. With "W" 12 px wide
      // and a height of 16 this gives 100 by 21.
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      FontMetrics metrics = FallbackFont.getMetrics(f);
      int chWidth = metrics.stringWidth("W");
      int width = chWidth * 6;

      if (width < 100) width = 100;

      int height = metrics.getHeight() + 5;

      if (height < 20) height = 20;

      Dimension d = new Dimension(width, height);
      c1.setFont(f);

      // labels and check boxes keep their own size
      if (!(c1 instanceof JLabel) && !(c1 instanceof JCheckBox))
      {
        c1.setMinimumSize(d);
        c1.setPreferredSize(d);
        c1.setMaximumSize(d);
      }

      // Horizontal box: the first component, a 10 px gap, then glue that pushes the second
      // component to the right edge.
      cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));
      cp.add(c1);
      cp.add(Box.createHorizontalStrut(10));
      cp.add(Box.createHorizontalGlue());
      c2.setFont(f);

      // labels and check boxes keep their own size
      if (!(c2 instanceof JLabel) && !(c2 instanceof JCheckBox))
      {
        c2.setMinimumSize(d);
        c2.setPreferredSize(d);
        c2.setMaximumSize(d);
      }

      cp.add(c2);
    }
    catch (Throwable t)
    {
      // On failure the panel is still returned, possibly holding only some of its children.
      ErrorReporter.report(t, DataViewUtils.class, "DataViewUtils - createPropertyPanel() using 2 components");
    }

    return cp;
  }

}
