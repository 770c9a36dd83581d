/*
 * Provides the theme preview: a small read-only table of sample strategy rows whose colors and
 * font come from the module's theme settings, shown only when a feature gate allows it.
 */
package CVS.marketmaking;

import CVS.ComponentsV2.ComponentPanel;
import CVS.FeatureGate;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

public class PreviewPanel extends LayeredPreviewPanel {

  private PreviewTable table;

  private final static String[] columnNames = {"Strategy",
    "Calc Bid Qty",
    "Ord Bid Qty",
    "Ord Ask Qty",
    "Calc Ask Qty"};

  /**
   * Six sample rows, one cell per column name; with the striping in PreviewTable, rows 0, 2 and 4
   * use the even colors.
   */
  private final static String[][] sampleData = { {"str #0","62","38","10","64"},
                                                 {"str #1","92","16","22","62"},
                                                 {"str #2","10","6","7","15"},
                                                 {"str #3","36","22","15","27"},
                                                 {"str #4","42","16","20","32"},
                                                 {"str #5","12","7","9","18"} };


  public PreviewPanel(ModuleConfig config){
    super(config);
  }

  @Override
  protected ComponentPanel createContent() {
    ComponentPanel panel = new ComponentPanel();

    table = new PreviewTable(this,sampleData,columnNames);
    // Set after the table's constructor, so it replaces the AUTO_RESIZE_OFF mode set there and
    // columns stretch to the panel width.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    // Both scrollbars are disabled; rows that do not fit are clipped.
    final JScrollPane scrollView = new JScrollPane(table,ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    panel.setLayout(new BorderLayout());
    panel.add(scrollView, BorderLayout.CENTER);
    panel.moveBy(400, 100);

    return panel;
  }

  @Override
  public boolean isActive() {
    return FeatureGate.isNonDevFeatureSix();
  }
  
  @Override
  public void repaintPreview(){
    // table is null until createContent has run, so earlier calls do nothing.
    if(table != null){
      table.refreshFont();
    }
  }
}
