/*
 * Shows a fixed headline table above a fixed article text, both colored from this panel's
 * ModuleConfig. createContent builds the two children and passes this panel to each, so they can
 * read getConfig whenever they paint. repaintPreview refits the table and repaints the article
 * after a setting changes. isActive reports the panel active only when the Provisioning singleton
 * grants one feature flag.
 */
package CVS.news.ui;

import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

// ---------------------------------------------------------------------------
public class NewsModule2 extends LayeredPreviewPanel
{
  //---------------------------------------------------------------------
  private static String[] columnNames = { "Headline", "Timestamp" };

  //---------------------------------------------------------------------
  private static String[][] rowData = {
    { "ODJ Technical Analisys: US Corn, Wheat Futures", "05/08/2003 ..." },
    { "ODJ Technical Analisys: US Soy Complex Futures", "05/08/2003 ..." },
    { "ODJ Technical Analisys: US Livestock Futures", "05/08/2003 ..." }};

  //---------------------------------------------------------------------
  private static String articleBody =
  "\nBy Dana Whitfield\n" + "\t Kansas City, May 8 (OsterDowJones)" +
  " - Jun live cattle futures Wednesday set\n" +
  "the high for the day on the opening bell then fell to the " +
  "lowest level of the\n" +
  "week and near the rising 10-day moving average." +
  " Wednesday's action did confirm\n" +
  "the bearish belt-hold line formation left on candlestick " +
  "charts two days earlier.";

  //---------------------------------------------------------------------
  private NewsTextArea articleArea;
  private NewsHeadlineTable headlineTable;

  //---------------------------------------------------------------------
  public NewsModule2(ModuleConfig config)
  {
    super(config);
  }

  //---------------------------------------------------------------------
  @Override
  protected ComponentPanel createContent()
  {
    ComponentPanel content = new ComponentPanel();
    // The children keep this panel and read its config only when they paint, so a color change
    // needs no rebuilding of either child.
    headlineTable = new NewsHeadlineTable(this, rowData, columnNames);
    articleArea = new NewsTextArea(this, articleBody);
    content.setLayout(new BorderLayout());
    content.add(headlineTable, BorderLayout.NORTH);
    content.add(articleArea, BorderLayout.CENTER);
    content.moveBy(400, 150);
    return content;
  }

  //---------------------------------------------------------------------
  @Override
  public boolean isActive()
  {
    Provisioning piProvisioning = Provisioning.getInstance();
    return piProvisioning.hasFeature(0x1000000000002000L);
  }

  //---------------------------------------------------------------------
  @Override
  public void repaintPreview()
  {
    // Both fields are assigned only in createContent, so if this runs before that, it does
    // nothing.
    if (headlineTable != null)
      headlineTable.fitColumns();

    if (articleArea != null)
      articleArea.repaint();
  }
}
