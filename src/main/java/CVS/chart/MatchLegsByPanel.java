/*
 * Panel with a label and two radio buttons for choosing how spread legs are matched for the
 * current bar-period key. The time button offers DATE or TIME, and the index button offers one
 * calendar-position type. updateLabels relabels, enables and selects the buttons from the
 * setting's allowed types. getSelection writes the chosen type back into the setting and returns
 * it. Both buttons stay disabled until setMatchBy or setMatchKey calls updateLabels.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class MatchLegsByPanel extends ComponentPanel {

        /**
         * Starts with key "day"; setMatchKey replaces it with a copy under the new key.
         */
        private LegMatchSetting setting = new LegMatchSetting("day");

        private RadioButton timeButton;
        private RadioButton indexButton;

        public MatchLegsByPanel() {
 
                Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
                FontMetrics fm = FallbackFont.getMetrics(font);
                timeButton = new RadioButton("time", LegMatchType.DATE.toString());
                indexButton = new RadioButton("index", LegMatchType.DAY_IN_YEAR.toString());
                RadioGroup rg = new RadioGroup();
                rg.addRadio(timeButton);
                rg.addRadio(indexButton);
                indexButton.setEnabled(false);
                timeButton.setEnabled(false);
                timeButton.setSelected(true);
                JLabel label = new JLabel(Messages.getMessage("Charts", "Match legs by"));
                // Width and height are pinned to the text width and the font height plus 6, so
                // BoxLayout neither stretches nor squeezes the label.
                int w = fm.stringWidth(label.getText()); 
                int h = fm.getHeight() + 6; 
                Dimension size = new Dimension(w, h);
                label.setMinimumSize(size);
                label.setMaximumSize(size);
                label.setPreferredSize(size);
                this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
                add(label);
                add(Box.createHorizontalStrut(5));
                add(timeButton);
                add(Box.createHorizontalStrut(5));
                add(indexButton);
                timeButton.setFont(font);
                indexButton.setFont(font);
                label.setFont(font);
        }

        @Override
        public void dispose() {
                if (canClose())
                        return;
                timeButton.dispose();
                indexButton.dispose();
                super.dispose();
        }

        public void setMatchBy(LegMatchType matchBy) {
                setting.setMatchBy(matchBy);
                updateLabels();
        }

        public void setMatchKey(String key) {
                // The current type carries over if the new key still allows it.
                setting = setting.copyWithKey(key);
                updateLabels();
        }

        private void updateLabels() {
                // For example, key "day" labels the buttons Date and Day In Year and enables both,
                // while key "tick" allows only TIME, so the index button is disabled.
                LegMatchType type = getDateChoice();
                if (type != null) {
                        timeButton.setText(Messages.getMessage("Charts", type.toString())); 
                        timeButton.setEnabled(true);
                } else {
                        timeButton.setEnabled(false);
                        indexButton.setSelected(true);
                        timeButton.setSelected(false);
                }
                type = getIndexChoice();                
                if (type != null) {
                        indexButton.setText(Messages.getMessage("Charts", type.toString())); 
                        indexButton.setEnabled(true);
                } else {
                        indexButton.setEnabled(false);
                        indexButton.setSelected(false);
                        timeButton.setSelected(true);
                }  
                // type now holds the index choice, so the index button is selected only when the
                // setting already uses that type.
                if (setting.getMatchBy() == type)
                        indexButton.setSelected(true);
                else
                        timeButton.setSelected(true);
        }

        private LegMatchType getDateChoice() {
                // The first DATE or TIME among the allowed types, in declaration order.
                ObjectListView help = setting.getOptions();
                if (help != null) {
                        for (int i = 0; i < help.size(); i++) {
                                LegMatchType item = (LegMatchType) help.get(i);
                                if (item == LegMatchType.DATE || item == LegMatchType.TIME)
                                        return item;
                        }    
                }      
                return null;
        }

        private LegMatchType getIndexChoice() {
                ObjectListView help = setting.getOptions();
                if (help != null) {
                        for (int i = 0; i < help.size(); i++) {
                                LegMatchType item = (LegMatchType) help.get(i);
                                if (item == LegMatchType.DAY_IN_YEAR ||
                                    item == LegMatchType.WEEK_IN_YEAR ||
                                    item == LegMatchType.MONTH_IN_YEAR ||
                                    item == LegMatchType.QUARTER_IN_YEAR ||
                                    item == LegMatchType.MINUTE_IN_DAY)
                                        return item;
                        }    
                }      
                return null;
        }

        public LegMatchSetting getSelection() {
                // Only the enabled and selected button's type is written, and if neither qualifies
                // the setting keeps its type.
                LegMatchType dateChoice = getDateChoice();
                if (dateChoice != null && timeButton.isEnabled() && 
                                timeButton.isSelected())
                        setting.setMatchBy(dateChoice);
                LegMatchType indexChoice = getIndexChoice();
                if (indexChoice != null && indexButton.isEnabled() && 
                                indexButton.isSelected())
                        setting.setMatchBy(indexChoice);
                return setting;
        }
}
