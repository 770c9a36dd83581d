/*
 * Builds the news page of the theme panel: three titled color sections for odd rows, even rows and
 * body, each with a background row and a foreground row bound to a setting name, placed beside the
 * module preview. onPropertyChanged reacts to each edit by deriving the matching text color from a
 * changed background, then asks the preview to repaint. The setting names here must match the ones
 * NewsModuleTheme registers, and getConfig is cast to NewsModuleTheme, so the panel needs that
 * config type.
 */
package CVS.news.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class NewsPropertiesPanel extends ThemePanel
{
  /**
   * This is reassigned as each section is built; once createContentPanel returns, it holds the
   * preview section's border.
   */
  private TitledBorder sectionBorder;

  //---------------------------------------------------------------------
  public NewsPropertiesPanel(ModuleConfig config)
  {
    super(config);
  }

  //---------------------------------------------------------------------
  @Override
  public String getThemeKey()
  {
    return "News";
  }

  //---------------------------------------------------------------------
  @Override
  protected void onPropertyChanged(Property property)
  {
    // Throws ClassCastException if the config passed to the constructor is not a NewsModuleTheme.
    NewsModuleTheme newsConfig = (NewsModuleTheme) getConfig();

    // Editing a background also overwrites its paired text color with one derived from the new
    // background through the theme's dark-flag adjustment; for example, a new odd-row background
    // resets "odd rows text color". Foreground edits set nothing else here.
    if (property.getName().equals("odd rows background color")) {
      newsConfig.setOddRowsTextColor((Color) property.getValue());
    }
    if (property.getName().equals("even rows background color")) {
      newsConfig.setEvenRowsTextColor((Color) property.getValue());
    }
    if (property.getName().equals("background color")) {
      newsConfig.setTextColor((Color) property.getValue());
    }

    // When no preview panel is present, the repaint is skipped.
    LayeredPreviewPanel previewPanel = getThemeSelector();
    if (previewPanel != null)
      previewPanel.repaintPreview();
  }

  //---------------------------------------------------------------------
  @Override
  protected JPanel createContentPanel()
  {
    JPanel propertiesPane = new JPanel();

    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics fm = FallbackFont.getMetrics(font);

    // Section width scales with the font: 100 pixels plus ten widths of W, for example 100 + 10 *
    // 11 = 210 when W is 11 pixels wide.
    int width2 = 100 + 10 * fm.stringWidth("W");

    ComponentPanel evenRowsColorSection = new ComponentPanel();
    sectionBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even Rows"));
    sectionBorder.setTitleFont(font);
    evenRowsColorSection.setBorder(sectionBorder);
    evenRowsColorSection.setLayout(new BoxLayout(evenRowsColorSection, BoxLayout.Y_AXIS));
    evenRowsColorSection.add(createRow(Messages.getMessage("Properties", "Background"), "even rows background color"));
    evenRowsColorSection.add(createRow(Messages.getMessage("Properties", "Foreground"), "even rows text color"));
    evenRowsColorSection.add(Box.createVerticalStrut(5));
    evenRowsColorSection.setWidth2(width2);

    ComponentPanel oddRowsColorSection = new ComponentPanel();
    sectionBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd Rows"));
    sectionBorder.setTitleFont(font);
    oddRowsColorSection.setBorder(sectionBorder);
    oddRowsColorSection.setLayout(new BoxLayout(oddRowsColorSection, BoxLayout.Y_AXIS));
    oddRowsColorSection.add(createRow(Messages.getMessage("Properties", "Background"), "odd rows background color"));
    oddRowsColorSection.add(createRow(Messages.getMessage("Properties", "Foreground"), "odd rows text color"));
    oddRowsColorSection.add(Box.createVerticalStrut(5));
    oddRowsColorSection.setWidth2(width2);

    ComponentPanel bodyColorSection = new ComponentPanel();
    sectionBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Body"));
    sectionBorder.setTitleFont(font);
    bodyColorSection.setBorder(sectionBorder);
    bodyColorSection.setLayout(new BoxLayout(bodyColorSection, BoxLayout.Y_AXIS));
    bodyColorSection.add(createRow(Messages.getMessage("Properties", "Background"), "background color"));
    bodyColorSection.add(createRow(Messages.getMessage("Properties", "Foreground"), "text color"));
    bodyColorSection.add(Box.createVerticalStrut(5));
    bodyColorSection.setWidth2(width2);

    JPanel previewSection = new JPanel();
    previewSection.setLayout(new BoxLayout(previewSection, BoxLayout.X_AXIS));

    sectionBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
    sectionBorder.setTitleFont(font);
    previewSection.setBorder(sectionBorder);
    ComponentPanel newsPanel = getThemeSelector();
    // The preview is offset by 45 widths of W plus 50 across, and by three odd-section heights
    // minus 15 down; with W at 11 pixels and a 60-pixel section, that is 545 by 165.
    newsPanel.moveBy(45*fm.stringWidth("W")+50, oddRowsColorSection.getPreferredSize().height*3 - 15);
    previewSection.add(newsPanel);

    JPanel themeSelector = new JPanel();
    themeSelector.setLayout(new BoxLayout(themeSelector, BoxLayout.Y_AXIS));
    themeSelector.add(previewSection);
    themeSelector.add(Box.createVerticalStrut(2));

    // Sections stack top to bottom as odd, even, then body, with glue at the bottom taking any
    // spare height.
    JPanel rhsPanel = new JPanel();
    rhsPanel.setLayout(new BoxLayout(rhsPanel, BoxLayout.Y_AXIS));
    rhsPanel.add(oddRowsColorSection);
    rhsPanel.add(Box.createVerticalStrut(5));
    rhsPanel.add(evenRowsColorSection);
    rhsPanel.add(Box.createVerticalStrut(5));
    rhsPanel.add(bodyColorSection);
    rhsPanel.add(Box.createVerticalGlue());

    // Glue on both sides centers the sections and the preview in the available width.
    propertiesPane.setLayout(new BoxLayout(propertiesPane, BoxLayout.X_AXIS));
    propertiesPane.add(Box.createHorizontalGlue());
    propertiesPane.add(rhsPanel);
    propertiesPane.add(Box.createHorizontalStrut(5));
    propertiesPane.add(themeSelector);
    propertiesPane.add(Box.createHorizontalGlue());

    return propertiesPane;
  }
}
