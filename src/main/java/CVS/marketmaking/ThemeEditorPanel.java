/*
 * Builds the module's theme editing page: a titled group of four color rows bound to the theme's
 * property names, above a titled, centered preview. Every property change refreshes the preview's
 * font and row height.
 */
package CVS.marketmaking;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;
import CVS.properties.Property;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ThemeEditorPanel extends ThemePanel {

  public ThemeEditorPanel(ModuleConfig config) {
    super(config);
  }

  @Override
  protected String getThemeKey() {
    return "Market Making";
  }

  @Override
  protected JPanel createContentPanel(){
    JPanel mainPanel = new JPanel();

    try{
      mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
      JPanel propPanel = new JPanel();
      // A 2 by 4 grid that holds the single color group panel.
      propPanel.setLayout(new java.awt.GridLayout(2,4));

      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      FontMetrics fm = FallbackFont.getMetrics(f);

      ComponentPanel panel = new ComponentPanel();
      TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties","Colors"));
      panel.setBorder(border);
      border.setTitleFont(f);

      // Two columns with 10-pixel gaps; each row pairs a localized label with the property key of
      // the same name defined in MarketMakingTheme.
      panel.setLayout(new GridLayout(2, 2, 10, 10));
      panel.add(createRow(Messages.getMessage("Properties","id_odd_row_background"), "Odd Background"));
      panel.add(createRow(Messages.getMessage("Properties","id_even_row_background"), "Even Background"));
      panel.add(createRow(Messages.getMessage("Properties","id_odd_row_foreground"), "Odd Foreground"));
      panel.add(createRow(Messages.getMessage("Properties","id_even_row_foreground"), "Even Foreground"));

      propPanel.add(panel);

      mainPanel.add(propPanel);

      ComponentPanel column = new ComponentPanel();
      column.setLayout(new BoxLayout(column,BoxLayout.X_AXIS));
      TitledBorder borderImage = BorderFactory.createTitledBorder(Messages.getMessage("Properties","Preview"));
      borderImage.setTitleFont(f);
      column.setBorder(borderImage);

      LayeredPreviewPanel previewPanel = getThemeSelector();

      // Width grows with the font but never drops below 500 pixels: size 18 gives scale 1.5 and
      // width 750, size 10 gives scale 1 and width 500.
      double scale = Math.max(1f, f.getSize()/12f);
      // Room for seven text lines plus 20 pixels, so a 15-pixel line height gives 125.
      int h = 20 + 7 * fm.getHeight();
      previewPanel.setPreviewSize((int)Math.round(500.0*scale), h);

      column.add(Box.createHorizontalGlue());
      column.add(previewPanel);
      column.add(Box.createHorizontalGlue());

      mainPanel.add(column);
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"MM - create theme editor");
    }

    return mainPanel;
  }

  @Override
  protected void onPropertyChanged(Property property){
    // The cast assumes the selector is this module's PreviewPanel; a null selector is skipped.
    PreviewPanel previewPanel = (PreviewPanel) getThemeSelector();

    if(previewPanel != null)
      previewPanel.repaintPreview();
  }
}
