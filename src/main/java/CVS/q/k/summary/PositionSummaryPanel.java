/*
 * Shows label/value rows for the keys "positions bought" and "positions sold", which
 * AbstractLabelPairPanel builds from POSITION_KEYS. Names come from LocalizedText and values are
 * counts turned into text. Value labels are kept MID_BLUE while name labels follow the theme's
 * foreground.
 */
package CVS.q.k.summary;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.look.settings.LookSettings;
import CVS.ui.format.LocalizedText;
import CVS.ui.labels.AbstractLabelPairPanel;
import CVS.ui.labels.LabelPair;

import java.awt.Color;
import java.awt.Font;
import javax.swing.JPanel;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class PositionSummaryPanel extends AbstractLabelPairPanel {

  private static final List POSITION_KEYS = Arrays.asList("positions bought", "positions sold");

  public PositionSummaryPanel() {
    super(POSITION_KEYS);
    pairs.values().forEach((Consumer<LabelPair>) p -> p.getValueLabel().setForeground(LookSettings.MID_BLUE));
  }

  @Override
  protected String labelText(String key) {
    // Any key outside the two positions keys gets an empty label text.
    return switch (key) {
      case "positions bought" -> LocalizedText.text("positions bought");
      case "positions sold" -> LocalizedText.text("positions sold");
      default -> "";
    };
  }

  @Override
  public void onIndexChanged(String key, int index) {
    // Every branch gives the same text, so a count of 7 shows "7" under any key.
    String value = switch (key) {
      case "positions bought" -> String.valueOf(index);
      case "positions sold" -> String.valueOf(index);
      default -> String.valueOf(index);
    };
    setValue(key, value);
  }

  public void setValue(String key, String value) {
    // Keys with no pair are ignored instead of failing.
    var pair = pairs.get(key);
    if (pair != null) {
      pair.setValue(value);
    }
  }

  @Override
  public void applyFont(Font font) {
    super.applyFont(font);
    // Labels are 2 points and values 5 points larger than the base font, each capped at 36, and
    // values are bold. For example, 12 gives 14 and bold 17; 33 gives 35 and 36.
    Font lf = FontFactory.deriveFontBySize(font, Math.min(font.getSize() + 2, 36));
    Font vf = FontFactory.deriveFontBySizeAndStyle(font, Math.min(font.getSize() + 5, 36), FontStyle.STYLE_BOLD);
    pairs.values().forEach((Consumer<LabelPair>) p -> p.applyFonts(lf, vf));
  }

  public void setNameForeground(Color c) {
    pairs.values().forEach((Consumer<LabelPair>) p -> {
      p.getNameLabel().setForeground(c);
      // Value labels are reset to MID_BLUE here, so a theme change only recolours the names.
      p.getValueLabel().setForeground(LookSettings.MID_BLUE);
    });
  }

  /** Shows a count as the key's value, as onIndexChanged does. */
  public void setValue(String key, int count) {
    onIndexChanged(key, count);
  }

  public JPanel getPanel(String key) {
    return getRowPanel(key);
  }

  /** The theme's foreground goes to the name labels. */
  public void applyTheme(Color foreground) {
    setNameForeground(foreground);
  }
}
