package CVS.quotes;

import CVS.collections.ObjectListView;

/**
 * Data field list source.
 */
public interface FieldSetSource {
   ObjectListView getFields();
   
   ObjectListView getFieldsByName(String name);
}
