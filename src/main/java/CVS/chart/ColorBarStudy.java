package CVS.chart;

import java.awt.Color;

/**
 * Indicator whose colored components take a color per bar: each renderer of such a component gets
 * a color rule that asks computeBarColor for the bar being drawn.
 */
public abstract class ColorBarStudy extends AbstractIndicator {

  /**
   * The rule is attached to every renderer, and asks isColoredComponent each time it is used, so
   * the subclass may decide after its constructor has run.
   */
  @Override
  protected void addComponent(final String componentName, String rendererType){
    super.addComponent(componentName, rendererType);
    PlotItem renderer = getComponentRenderer(componentName);
    if(renderer == null) return;
    renderer.getGraphicsState().addColorRule(bar ->
      (bar != null && isColoredComponent(componentName)) ? computeBarColor(componentName, bar) : null);
  }

  /**
   * Colors are given only while the indicator is enabled.
   */
  protected boolean isColorBarEnabled(){ return isEnabled(); }

  /**
   * The color of the bar in that component, or null to draw it in the renderer's own color.
   */
  protected abstract Color computeBarColor(String componentName, Object bar);

  protected abstract boolean isColoredComponent(String componentName);
}
