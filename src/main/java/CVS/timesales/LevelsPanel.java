/*
 * Lets the user pick how many of five highlight levels are used and shows one background colour
 * row per chosen level under a localized selector. The selector and the level rows share a six-row
 * grid. Changing the count removes the old rows, adds the new ones and writes the count to the
 * owner config's highlightLevels setting.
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

class LevelsPanel extends ComponentPanel {
   final TimeAndSalesThemeEditor owner;
   int level;
   /**
    * Always five rows, built once; only the first level of them are added to the panel.
    */
   private ColorRow[] levelPanels;

   public LevelsPanel(TimeAndSalesThemeEditor owner, int level) {
      super();
      this.owner = Objects.requireNonNull(owner);
      this.level = level;
      this.levelPanels = new ColorRow[5];
      String prefix = "hg_level_";
      this.setLayout(new GridLayout(6, 1));
      TextComboBox comboBox = new TextComboBox("levelsCombo");
      int comboWidth = 0;

      int i;
      for(i = 0; i < this.levelPanels.length; ++i) {
         // Keys are "1 Level" for the first entry and "N Levels" after it, and selectLevel matches
         // against the same keys.
         String text = i + 1 + (i == 0 ? " Level" : " Levels");
         int stringWidth = owner.fontMetrics2.stringWidth(text);
         comboWidth = Math.max(stringWidth, comboWidth);
         comboBox.addItem(Messages.getMessage("Properties", text));
      }

      comboBox.setFixedHeight(owner.fontMetrics2.getHeight() + 5);
      // Width is the widest key text plus 30, but at least 100: a widest text of 60 pixels gives
      // 100, one of 85 gives 115.
      comboBox.applyWidth(Math.max(comboWidth + 30, 100));
      // level must be 1 to 5 here, as index level - 1 selects the entry.
      comboBox.setSelectedIndex(level - 1);
      comboBox.addComboListener(new LevelSelectionListener(this));
      ComponentPanel levelPanel = new ComponentPanel();
      levelPanel.setLayout(new BoxLayout(levelPanel, BoxLayout.X_AXIS));
      JLabel levelsLabel = new JLabel(Messages.getMessage("Properties", "Levels :"));
      levelsLabel.setFont(owner.titleFont);
      levelPanel.add(levelsLabel);
      levelPanel.add(Box.createHorizontalStrut(10));
      levelPanel.add(Box.createHorizontalGlue());
      levelPanel.add(comboBox);
      this.add(levelPanel);

      for(i = 0; i < this.levelPanels.length; ++i) {
         HashMap<String, String> map = new HashMap<>();
         map.put("value", (new Integer(i + 1)).toString());
         String backgroundLevelText = Messages.getMessage("Properties", "Background for level", map);
         // Each row gets the key prefix plus its level number, hg_level_1 to hg_level_5.
         this.levelPanels[i] = new ColorRow(owner, backgroundLevelText, prefix + String.valueOf(i + 1));
      }

      this.showLevels(this.level);
   }

   final void hideLevels() {
      // Removes the rows for the current count, so it has to run before level changes.
      for(int i = 0; i < this.level; ++i) {
         this.remove(this.levelPanels[i].row);
      }

   }

   /**
    * The selector entry `item` names a level count: the shown rows and the theme's
    * "highlightLevels" setting follow it.
    */
   final void selectLevel(Object item) {
      for(int i = 0; i < this.levelPanels.length; ++i) {
         String text = i + 1 + (i == 0 ? " Level" : " Levels");
         if (Messages.getMessage("Properties", text).equals(item)) {
            this.hideLevels();
            this.level = i + 1;
            this.showLevels(this.level);
            this.owner.getConfig().getSetting("highlightLevels").setValue(Integer.valueOf(this.level));
            this.revalidate();
            this.repaint();
            return;
         }
      }
   }

   private void showLevels(int count) {
      for(int i = 0; i < count; ++i) {
         this.add(this.levelPanels[i].row);
      }

   }
}
