/*
 * List model over a plain ArrayList that ListPanel fills directly. Listener registration is
 * ignored, so no change events fire, and the model must be filled before it is set on a list.
 */
package CVS.editor.keys.popup;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class ItemListModel implements ListModel
{

/**
 * Package-visible so ListPanel can add entries directly.
 */
ArrayList items;
  boolean disposed = false;
  
  public ItemListModel()
  {
    items = new ArrayList();
  }
  
  @Override
  public void addListDataListener(ListDataListener ldl)
  {
  }
  @Override
  public void removeListDataListener(ListDataListener ldl)
  {
  }
  
  @Override
  public Object getElementAt(int i)
  {
    return items.get(i);
  }
  
  @Override
  public int getSize()
  {
    // After dispose the list is null, so the size is 0.
    if(items == null)
      return 0;
    return items.size();
  }
  
  public void dispose()
  {
    if(disposed)
      return;
    disposed = true;
    items.clear();
    items = null;
  }
}
