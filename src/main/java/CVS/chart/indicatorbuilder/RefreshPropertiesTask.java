/*
 * Rebuilds the owner's property list and titled border from the owner's indicator, run later
 * through ThreadSupport.invokeLater by refreshProperties. It replaces the list data with a fresh
 * vector of the indicator's functions, restores the requested selection and sets a title
 * containing the indicator name.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.indicator.builder2.Parameter;
import CVS.util.RunnableTask;

import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;

import javax.swing.border.TitledBorder;

    class RefreshPropertiesTask extends RunnableTask {

        final Parameter selected;
        final IndicatorPropertiesPanel owner;

        RefreshPropertiesTask(IndicatorPropertiesPanel owner, Parameter selected) {
            super();
            this.selected = selected;
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        public void execute() {
            String indicatorName = Messages.getMessage("Charts", "Indicator");
            boolean isBorderSet = true;

            Vector v = null;
            // Without an indicator the list is emptied and the title falls back to the generic
            // "Indicator" message.
            if (owner.indicatorSource != null) {
                indicatorName = owner.indicatorSource.getName();
                v = new Vector();
                for (Parameter property : (Iterable<Parameter>) owner.indicatorSource.getFunctions()) {
                    v.addElement(property);
                }

            }
            if (v == null) {
                v = new Vector(0);
            }

            owner.propertyList.setListData(v);
            owner.propertyList.updateUI();

            if (selected != null) {
                // Scrolls to the item as well; the match uses equals, so the same Parameter
                // instance kept after an edit is found again.
                owner.propertyList.setSelectedValue(selected, true);
            }

            HashMap parameters = new HashMap(1);
            parameters.put("indicator", indicatorName);
            TitledBorder propertiesPanelTitle = new TitledBorder(Messages.getMessage("Charts", "Indicator Properties", parameters)); //  $NON-NLS-1$ //$NON-NLS-2$
            propertiesPanelTitle.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));


            owner.propertiesPanel.setBorder(propertiesPanelTitle);
            owner.propertiesPanel.setVisible(isBorderSet);
            owner.propertiesPanel.repaint();
        }
    }
