/*
 * Builds a scrollable panel for one category. For each feature that has at least one value, it
 * stacks a black title bar with the feature name, then a FeatureTable of that feature's values.
 * Each table's model is added to one list, and that list is stored in the dialog's categoryPanels
 * map under the category name, so FeatureTable.onRecord can later re-sort every table in the
 * selected tab together. Only the first table's header is shown, as the scroll pane's column
 * header.
 */
package CVS;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Color;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;

class CategoryPanel extends JScrollPane
{
    /**
     * Holds the FeatureTableModel of every table built below, in display order; this same list
     * object becomes the map value for the category.
     */
    private ObjectList entries = new ObjectList();
	final FeaturesDialog dialog;
	
    public CategoryPanel(final FeaturesDialog dialog, String category, FeatureDataSource dataSource)
    {
    	super();
    	this.dialog = Objects.requireNonNull(dialog);

        ComponentPanel panel = new ComponentPanel();
        JTableHeader tableHeader = null;        
        
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        ObjectListView features = dataSource.getFeatures(category);        
                        
        for(int i = 0; i < features.size(); i++)
        {
            String featureName = (String)features.get(i);

            ObjectListView values = dataSource.getValues(category, featureName);        
            // A feature with an empty value list gets no title bar and no table, and adds no model
            // to entries.
            if (values.size() == 0)
            	continue;
            
            JLabel label = new AutoSizeLabel(featureName);
            label.setFont(dialog.boldFont);
            label.setForeground(Color.WHITE);
            
            ComponentPanel titlePanel = new ComponentPanel();
            titlePanel.setBackground(Color.BLACK);            
            titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
            titlePanel.add(label);
            titlePanel.add(Box.createHorizontalGlue());
            panel.add(titlePanel);
                        
            ObjectList list = new ObjectList();
            list.addAll(values);
			FeatureTable table = new FeatureTable(dialog, list);
			
            // Only the first table's header is kept, and it is set as the column header view at
            // the end, so the column titles stay fixed above all stacked tables while scrolling.
            if (tableHeader == null)
                tableHeader = table.getTableHeader();
			
			this.entries.add((FeatureTableModel)table.getModel());
            panel.add(table);
        }

        // Keyed by the raw category name, which is the same key onRecord gets back from the data
        // source's category list for the selected tab.
        dialog.categoryPanels.put(category, entries);
        
        setViewportView(panel);
        setColumnHeaderView(tableHeader);
		// Scrolls 15 pixels per unit step.
		getVerticalScrollBar().setUnitIncrement(15);
    }    
}
