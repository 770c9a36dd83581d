/*
 * Holds the one shared list of remembered server addresses and ports. At construction it loads the
 * list from an XML file in the settings folder. loadEntries adds hosts from server configs, and
 * setEntries replaces the whole list; both write the file back and notify every HistoryListener.
 * New entries go to the front of the list, and an address and port pair already present is not
 * added again.
 */
package CVS.history.dropdown;

import CVS.quotes.ServerConfig2;
import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Vector;

public class ServerHistory extends LifecycleObject {
   /**
    * The path is fixed when the class loads, from the settings folder joined with "server.hst".
    */
   private static final String HISTORY_FILE = CVSApplication.getSettingsFolder() + XmlFile.SEPARATOR + "server.hst";
   private static volatile ServerHistory instance;

   /**
    * Double-checked locking on a volatile field, so the history is loaded once and every thread
    * sees the same fully built instance.
    */
   public static ServerHistory getInstance() {
      if( instance == null) {
         synchronized( ServerHistory.class ) {
            if( instance == null ) {
               instance = new ServerHistory();
            }
         }
      }
      return instance;
   }

   //================
   private ObjectList listeners;
   private ObjectList entries = new ObjectList(1);

   private ServerHistory() {
      listeners = new ObjectList();
      load();
   }

   @Override
   protected void release() {
      if( isReleased2() ) return;
      entries.release();
      listeners.release();
      super.release();
   }

   /**
    * addEntry only changes memory. Nothing is saved and no listener is told until loadEntries or
    * setEntries finishes.
    */
   public void addEntry( String address, int port ) {
      if( address == null ) return;
      if( port < 0 ) return;
      if( containsEntry(address, port) ) return;
      ServerEntry l = new ServerEntry(address, port);
      entries.insert(l, 0);
   }

   private boolean containsEntry( String address, int port ) {
      // A null or empty address, or a negative port, counts as already present, so addEntry never
      // stores it.
      if( address == null || address.isEmpty() ) return true;
      if( port < 0 ) return true;
      boolean z = false;
      for( int i=0; i<entries.size(); i++ ) {
         ServerEntry l = (ServerEntry)entries.get(i);
         if( l == null ) continue;
         if( address.equals(l.getAddress()) && port == l.getPort() ) {
            z = true;
            break;
         }
      }
      return z;
   }

   public ObjectListView getEntries() {
      return entries.getView();
   }

   public void loadEntries( ServerConfig2... servers ) {
      if( servers == null ) return;
      for( int i=0; i<servers.length; i++ ) {
         ServerConfig2 server = servers[i];
         if( server == null ) continue;
         addEntry(server.getPrimaryHost(), server.getPrimaryPort());
         addEntry(server.getAlternateHost(), server.getAlternatePort());
      }
      // The file is saved and listeners are told once after all servers are processed, not once
      // per entry.
      save();
      notifyListeners();
   }

   public void setEntries( ObjectListView p ) {
      if( p == null ) return;
      // The list is cleared and refilled inside one lock on the entries object. The save that
      // follows writes the new contents.
      synchronized( entries ) {
         entries.clear();
         entries.addAll(p);
      }
      save();
      notifyListeners();
   }

   private void notifyListeners() {
      for( int i=0; i<listeners.size(); i++ ) {
         HistoryListener b = (HistoryListener)listeners.get(i);
         try {
            b.onEntriesUpdated();
         } catch( Throwable e ) {
            ErrorReporter.report(e, getClass(), "Server History - notify entries updated");
         }
      }
   }

   //################################################
   //# listener events
   //################################################
   public void addListener( HistoryListener b ) {
      listeners.add(b);
   }

   public void removeListener( HistoryListener b ) {
      listeners.removeIdentity(b);
   }

   //################################################
   //# IO
   //################################################
   private void save() {
      // Each entry becomes a srv_history_entry child with srv_address and srv_port attributes.
      // Children are written in list order, so the newest entry is first.
      XmlFile d = new XmlFile(HISTORY_FILE);
      XmlNode e = new XmlNode("srv_history");
      for( int i=0; i<entries.size(); i++ ) {
         ServerEntry l = (ServerEntry)entries.get(i);
         if( l == null ) continue;
         String a = l.getAddress();
         String s = String.valueOf(l.getPort());
         XmlNode e2 = new XmlNode("srv_history_entry");
         e2.setAttribute("srv_address", a);
         e2.setAttribute("srv_port", s);
         e.addChild(e2);
      }
      d.saveWithRetry(e, true);
   }

   private void load() {
      XmlFile d = new XmlFile(HISTORY_FILE);
      XmlNode e = d.load();
      if( e != null ) {
         for( XmlNode e2 : (Vector<XmlNode>)e.getChildren() ) {
            if( e2 == null ) continue;
            String a = e2.getAttribute("srv_address");
            int p = -1;
            try {
               // A port attribute that is missing or not a number makes the loader skip that
               // entry, while the other entries are still read in file order.
               p = Integer.parseInt(e2.getAttribute("srv_port"));
            } catch( Throwable t ) {
               continue;
            }
            ServerEntry l = new ServerEntry(a, p);
            entries.add(l);
         }
      }
   }
}
