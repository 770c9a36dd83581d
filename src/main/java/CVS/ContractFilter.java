/*
 * Stores value lists in a two-level index of category, then feature, and serves them through the
 * FeatureDataSource query methods. add creates the category and feature entries on first use and
 * then appends the values. topLevel and subKeysBySymbol keep categories and features in
 * first-insertion order, while dataByKeys holds the values for each feature. A query for an
 * unknown category or feature returns null, not an empty view.
 */
package CVS;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

class ContractFilter implements FeatureDataSource
{
    private ObjectList topLevel;
    private NullSafeHashtable subKeysBySymbol;
    private NullSafeHashtable dataByKeys;
    
    public ContractFilter(Provisioning contingency)
    {
        Objects.requireNonNull(contingency);
        this.topLevel = new ObjectList();
        this.subKeysBySymbol = new NullSafeHashtable();
        this.dataByKeys = new NullSafeHashtable();
    }
    
    /**
     * Repeated adds for the same pair append to one list: add("Energy", "Oil", [a]) followed by
     * add("Energy", "Oil", [b]) yields [a, b], and Oil appears only once in the feature order.
     */
    public void add(String category, String feature, ObjectListView values)
    {
        NullSafeHashtable subKeys = (NullSafeHashtable)this.dataByKeys.get(category);
        if (subKeys == null)
        {
            subKeys = new NullSafeHashtable();
            this.dataByKeys.put(category, subKeys);
            this.topLevel.add(category);
        }
        
        ObjectList data = (ObjectList)subKeys.get(feature);
        if (data == null)
        {
            data = new ObjectList();
            subKeys.put(feature, data);
            
            ObjectList subKeysList = (ObjectList)this.subKeysBySymbol.get(category);
            if (subKeysList == null)
            {
                subKeysList = new ObjectList();
                this.subKeysBySymbol.put(category, subKeysList);
            }
            
            subKeysList.add(feature);
        }
        
        data.addAll(values);
    }
    
    /**
     * The default feature is keyed by the empty string, so getFeatures lists it like any other
     * feature.
     */
    public void addDefault(String category, ObjectListView values)
    {
        add(category, "", values);
    }
    
    @Override
    public ObjectListView getCategories()
    {
        return this.topLevel.getView();
    }

    @Override
    public ObjectListView getFeatures(String category)
    {
        ObjectList subKeysList = (ObjectList)this.subKeysBySymbol.get(category);
        return subKeysList != null ? subKeysList.getView() : null;
    }

    @Override
    public ObjectListView getValues(String category, String feature)
    {
        NullSafeHashtable subKeys = (NullSafeHashtable)this.dataByKeys.get(category);
        if (subKeys == null)
        {
            return null;
        }
        ObjectList data = (ObjectList)subKeys.get(feature);
        return data != null ? data.getView() : null;
    }
}
