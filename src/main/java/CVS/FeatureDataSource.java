/*
 * Supplies the category, feature and value lists that FeaturesDialog and its panels display.
 */
package CVS;

import CVS.collections.ObjectListView;

public interface FeatureDataSource
{
	public ObjectListView getCategories();	
	public ObjectListView getFeatures(String category);	
	public ObjectListView getValues(String category, String feature);	
}
