/*
 * Wizard page that hosts an IndicatorEditor sized to the default font and the screen, in one of
 * two modes. createConfigPanel edits an Indicator and marks the page as auto-named.
 * createFormPanel edits an IndicatorFormula and keeps it, so that onNext can write the editor text
 * back into it. onNext always asks the editor to save before the wizard advances.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.indicator.builder.EditorColorSettings;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorEditor;
import CVS.indicator.builder.IndicatorFormula;

import java.awt.Dimension;
import java.awt.Rectangle;

class ChartFunctionPage extends WizardScreen {
   /**
    * True in Indicator mode and false in formula mode; decides whether onNext copies the editor
    * text into function.
    */
   private boolean autoName;
   private IndicatorEditor chartPanel;
   private IndicatorFormula function;
     
   public ChartFunctionPage(String name, String title, String header, 
         Indicator indicator) {
      super(name, title, header, indicator);
   }
   
   public ChartFunctionPage(String name, String title, String header, 
         IndicatorFormula formula) {
      super(name, title, header, formula);
   }

    @Override
    public ComponentPanel createConfigPanel(Indicator indicator) {
       autoName = true;
       chartPanel = new IndicatorEditor(indicator);

        chartPanel.setSize2(computeSize());

        chartPanel.setActionFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        return chartPanel;
    }
   
    @Override
    public ComponentPanel createFormPanel(IndicatorFormula formula) {
      function = formula;
      autoName = false;
      chartPanel = new IndicatorEditor(formula);

        chartPanel.setSize2(computeSize());

        chartPanel.setActionFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        return chartPanel;
    }
  
  /**
   * Requires createConfigPanel or createFormPanel to have run, since chartPanel is null until
   * then.
   */
  public void setOptions(EditorColorSettings s) {
     chartPanel.setOptions(s);
  }
  
   
   @Override
   public void requestFocus() {
      if (this.chartPanel != null) {
         this.chartPanel.requestFocus();
      }
   }
  @Override
  protected void onNext() {
     chartPanel.save();
     if (autoName == false) {
        function.setFormulaText(chartPanel.getText());
     }
     super.onNext();
  }
  
  public IndicatorFormula getFunction() {
     // Returns null in Indicator mode, where function is never assigned.
     if (function != null) {
        return function;
     }
     else {
        return null;
     }
  }
  
  public IndicatorEditor getChartPanel() {
     return chartPanel;
  }

    /**
     * Scales a 400-pixel square by the default font size divided by 12, never below 1, then
     * shrinks it to leave 100 pixels of width and 150 of height free on the usable screen. For
     * example, a 15-point font gives 500 by 500; on a usable area 550 wide, 600 exceeds it, so the
     * width becomes 450.
     */
    private Dimension computeSize() {
        float defaultFontSize = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();
        float scale = defaultFontSize / 12;
        scale = Math.max(scale, 1);

        int side = (int) (400.0F * scale);
        Dimension dim = new Dimension(side, side);
        Rectangle visualBounds = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
        int requiredWidth = dim.width + 100;

        if (requiredWidth > visualBounds.width) {
            dim.width = visualBounds.width - 100;
        }

        int requiredHeight = dim.height + 150;
        if (requiredHeight > visualBounds.height) {
            dim.height = visualBounds.height - 150;
        }

        return dim;
    }
}
