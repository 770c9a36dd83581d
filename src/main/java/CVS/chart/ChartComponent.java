/*
 * Declares what a chart offers its host wrappers: the AWT component, options host, descriptor get
 * and set, a float ratio, a data source, reset, activation, and visibility, selection and
 * interaction flags.
 */
package CVS.chart;

import java.awt.Component;

public interface ChartComponent {
  
  public Component getComponent();

  public ComponentHost getOptions();

  public SeriesDescriptor getDescriptor();

  public void setDescriptor(SeriesDescriptor descriptor);
  
  public float getRatio();

  public ContinuationRegistry getDataSource();
  
  public void reset();
  
  public boolean isVisible();
  
  public void activate();
  
  public void deactivate();
  
  public boolean isSelectable();
  
  public boolean isInteractive();
}
