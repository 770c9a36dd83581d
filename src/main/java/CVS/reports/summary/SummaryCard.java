/*
 * A card with a centered title strip above a value bar; TotalsRow holds four of them. The
 * ValueMode given at construction sets the bar's display mode. setFont, setValue and applyTheme
 * restyle the card later, and setValue moves to the event thread when needed.
 */
package CVS.reports.summary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Money;
import CVS.ui.format.BorderPresets;
import CVS.look.settings.LookSettings;
import CVS.options.view.DisplayMode2;
import CVS.options.view.ProfitLossPanel;
import CVS.util.ColorUtil;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

class SummaryCard extends ComponentPanel
{
  final private JLabel titleLabel;
  final private ProfitLossPanel valueBar;

  public SummaryCard(String title, ValueMode valueMode) {
    this.titleLabel = new JLabel(title);
    this.titleLabel.setOpaque(true);
    this.titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    this.titleLabel.setBorder(BorderPresets.bottomStackedBorder);

    // A null valueMode matches neither branch and leaves the bar in its constructed mode.
    this.valueBar = new ProfitLossPanel(1);
    if (valueMode == ValueMode.MONETARY) {
      this.valueBar.setMode(DisplayMode2.MONETARY);
    } else if (valueMode == ValueMode.PROFIT_LOSS) {
      this.valueBar.setMode(DisplayMode2.PROFIT_LOSS);
    }

    setLayout(new BorderLayout());
    add(this.titleLabel, BorderLayout.NORTH);
    JPanel valuePanel = new TransparentPanel();
    valuePanel.setLayout(new GridBagLayout());
    // weighty 1 with no fill keeps the bar at its preferred size, centered in the space below the
    // title.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.weighty = 1;
    valuePanel.add(this.valueBar, gridBagConstraints);
    add(valuePanel, BorderLayout.CENTER);

    // These colors hold until applyTheme replaces them.
    this.titleLabel.setBackground(LookSettings.MID_BLUE);
    this.titleLabel.setForeground(Color.WHITE);
    this.valueBar.setBackground(Color.WHITE);
    setBackground(Color.WHITE);
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    super.dispose();
  }

  @Override
  public void setFont(Font font) {

    super.setFont(font);
    // The fields are null when setFont runs before the constructor body has assigned them.
    if (this.titleLabel != null) {
      int height = (int) SwingUtils2.linearScale(35, 60, font.getSize());
      // The title font is bold and four points larger, capped at 36: 14 gives 18, and 34 gives 36.
      // The preferred width of 0 leaves the width to the BorderLayout, so only the height counts.
      Font font2 = FontFactory.deriveFontBySizeAndStyle(font,
          Math.min(font.getSize()+4,36), FontStyle.STYLE_BOLD);
      titleLabel.setFont(font2);
      titleLabel.setPreferredSize(new Dimension(0, height));
    }

    if (valueBar != null) {
      // The value font is also bold and four points larger, but with no cap. It uses the float
      // size, so fractional sizes are kept.
      Font font2 = FontFactory.deriveFontBySizeAndStyle(font, font.getSize2D() + 4, FontStyle.STYLE_BOLD);
      valueBar.setFont(font2);
    }
  }

  public void setValue(final Money value) {
    // A call from another thread is posted as a ValueUpdate, which calls this method again on the
    // event thread. The bar is only touched there.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(new ValueUpdate(this, value));
      return;
    }
    this.valueBar.setValue(value);
  }

  public void applyTheme(LookSettings settings) {

    Color background = settings.getColor("background");
    setBackground(background);
    Color bgHeader = settings.getColor("background header color");
    Color fgHeader = settings.getColor("foreground header color");
    // Equal header colors would hide the title text, so the foreground becomes
    // ColorUtil.contrastColor of it.
    if (bgHeader.equals(fgHeader)) {
      fgHeader = ColorUtil.contrastColor(fgHeader);
    }
    this.titleLabel.setBackground(bgHeader);
    this.titleLabel.setForeground(fgHeader);
    this.valueBar.applyTheme(settings);

    // The accent border, built from the background color and 3, replaces the bottomStackedBorder
    // set in the constructor.
    Border borders = BorderPresets.accentBorder(background, 3);
    titleLabel.setBorder(borders);
  }
}
