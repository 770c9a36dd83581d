/*
 * Lets the user choose how many highlight levels are in use, from one to five, and shows one
 * background colour row for each active level under a level combo. The constructor builds all five
 * colour rows at once through the preferences panel, but only the first `level` of them go into
 * the grid. selectLevel swaps the rows that are shown and writes the new count to the
 * "highlightLevels" setting.
 */
package CVS.timesales;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.i18n.Messages;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class BackgroundLevelsPanel extends ComponentPanel {
  /**
   * Five prebuilt rows, where index i serves level i + 1 and uses the key "hg_level_" plus that
   * level number. Only indices below `level` are attached to the panel.
   */
  private ComponentPanel[] levelCheckboxes;
  /**
   * Number of colour rows currently attached. removeLevels depends on it still holding the old
   * count.
   */
  int level;
  final TimeSalesPreferencesPanel parent;

  public BackgroundLevelsPanel(TimeSalesPreferencesPanel preferencesPanel, int selectedLevel) {
    super();
    Objects.requireNonNull(preferencesPanel);
    this.parent = preferencesPanel;
    this.level = selectedLevel;
    this.levelCheckboxes = new ComponentPanel[5];
    String prefix = "hg_level_";
    // Six grid slots: one for the combo row and up to five for colour rows.
    this.setLayout(new GridLayout(6, 1));
    TextComboBox combo = new TextComboBox("levelsCombo");
    combo.applySize(40 + preferencesPanel.fontMetrics.charWidth('W') * 6, 6 + preferencesPanel.fontMetrics.getHeight());

    // The item text must match the text selectLevel rebuilds, because a chosen item is mapped back
    // to a count by string comparison.
    for(int i = 0; i < 5; ++i) {
      if (i == 0) {
        combo.addItem(i + 1 + " " + Messages.getMessage("Properties", "id_level"));
      } else {
        combo.addItem(i + 1 + " " + Messages.getMessage("Properties", "Levels"));
      }
    }

    // selectedLevel is used here as a one-based index and below as a row count, so it must lie
    // between 1 and 5. It is set before the listener is attached, so this first choice never
    // reaches selectLevel.
    combo.setSelectedIndex(selectedLevel - 1);
    combo.addComboListener(new BackgroundLevelListener(this));
    ComponentPanel row = new ComponentPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    JLabel label = new JLabel(Messages.getMessage("Properties", "Levels") + " :");
    label.setFont(preferencesPanel.font);
    row.add(label);
    row.add(Box.createHorizontalStrut(10));
    row.add(Box.createHorizontalGlue());
    row.add(combo);
    this.add(row);

    for(int i = 0; i < 5; ++i) {
      HashMap map = new HashMap();
      map.put("value", (new Integer(i + 1)).toString());
      String text = Messages.getMessage("Properties", "id_background_for_lvl", map);
      this.levelCheckboxes[i] = preferencesPanel.createColorRow(text, prefix + String.valueOf(i + 1));
    }

    this.addLevels(this.level);
  }

  final void removeLevels() {
    // Detaches exactly the rows that addLevels attached, so it must run before `level` changes.
    for(int i = 0; i < this.level; ++i) {
      this.remove(this.levelCheckboxes[i]);
    }

  }

  /**
   * The combo entry `item` names a level count: the shown rows and the "highlightLevels" setting
   * follow it.
   */
  final void selectLevel(Object item) {
    for(int i = 0; i < this.levelCheckboxes.length; ++i) {
      String text = i + 1 + " " + Messages.getMessage("Properties", i == 0 ? "id_level" : "Levels");
      // An item that matches no entry leaves both the rows and the setting unchanged.
      if (text.equals(item)) {
        this.removeLevels();
        this.level = i + 1;
        this.addLevels(this.level);
        this.parent.settings.getSettings().getProperty("highlightLevels").setValue(Integer.valueOf(this.level));
        this.revalidate();
        this.repaint();
        return;
      }
    }
  }

  private void addLevels(int count) {
    for(int i = 0; i < count; ++i) {
      this.add(this.levelCheckboxes[i]);
    }

  }
}
