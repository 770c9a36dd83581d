/*
 * Synchronized string-keyed map that also keeps its values in insertion order, so
 * PriceRangeManager can both look them up and iterate them. Every method locks the registry
 * itself.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Hashtable;

class ObjectRegistry extends LifecycleObject
   {
      private Hashtable values;
      private ObjectList order;


      public ObjectRegistry()
         {
            values   =  new Hashtable();
            order    =  new ObjectList();
         }


      @Override
      public synchronized void release()
         {
            if (isReleased())
               return;

            values.clear();

            order.release();

            super.release();
         }


      public synchronized void put(String key, Object item)
         {
            // Null keys or items, which Hashtable rejects, and puts after release are ignored.
            // Reusing a key replaces the mapped value but appends the new item to the ordered list
            // without removing the old one.
            if ((key == null) || (item == null) || isReleased())
               return;

            values.put(key, item);

            order.add(item);
         }


      public synchronized Object get(String key)
         {
            // Hashtable.get throws on a null key, so null is answered directly.
            if (key == null)
               return null;

            return values.get(key);
         }


      public synchronized Object remove(String key)
         {
            Object   item  =  values.remove(key);

            if (item != null)
               order.removeIdentity(item);

            return item;
         }


      public synchronized void clear()
         {
            if (values.size() == 0)
               return;

            values.clear();
            order.clear();
         }


      public synchronized ObjectListView getOrderedValues()
         {
            if (isReleased())
               return null;

            return order.getView();
         }


      public synchronized int size()
         {
            return values.size();
         }
   }
