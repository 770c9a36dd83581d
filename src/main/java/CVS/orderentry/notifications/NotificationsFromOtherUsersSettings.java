/*
 * Holds the custom username filter for notifications from other users and persists it as a
 * custom_usernames_list XML node. load fills the flag and names from that node, and save writes a
 * snapshot of them back. update replaces both values at once with the dialog's choice.
 * acceptUsername answers the filter question for one name, using a copy of the list taken under
 * the lock. A save started on the Swing event thread is submitted as a task instead of writing on
 * that thread.
 */
package CVS.orderentry.notifications;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

/**
 * Custom username filter shared by the dialog and the notification check. The list and flag change
 * together under lock, and useTheList is volatile because isFilterActive() reads it without the
 * lock.
 */
public class NotificationsFromOtherUsersSettings extends LifecycleObject
{
       private final ObjectList users;
       private volatile boolean useTheList = false;       
       
       private final Object lock = new Object();
       
        public NotificationsFromOtherUsersSettings()
        {
            users = new ObjectList();
            
            useTheList = false;
        }
        
        @Override
        public void release()
        {
            if(isReleased2())
                return;
            
            users.release();
            
            super.release();
        }       
        
        void update(boolean useList, ObjectListView users)
        {
            // A null or empty list forces the filter off, so useList alone can never turn
            // filtering on.
            if((users == null) || (users.size() == 0))
            {
                synchronized(lock)
                {
                    this.useTheList = false;
                    this.users.clear();
                }
                
                return;
            }
            
            synchronized(lock)
            {
                this.useTheList = useList;
                this.users.clear();
                // The incoming view is copied into this object's own list, replacing all previous
                // names.
                this.users.addAll(users);
            }
            
        }
        
        public boolean acceptUsername(String username)
        {
            try
            {
                // Blank names are always accepted, and any name is accepted while the list is off
                // or empty.
                if((username == null) || (username.trim().length() == 0))
                    return true;                
                
                ObjectList du = null;
                
                synchronized(lock)
                {
                    if(!useTheList)
                        return true;
                    
                    else if(users.size() == 0)
                        return true;
                    
                    // The names are copied under the lock and scanned outside it, so a concurrent
                    // update cannot change them mid-scan and the lock is held only briefly.
                    du = new ObjectList(users.size());
                    du.addAll(users.getView());
                }                
                
                if(du != null)
                {
                    boolean foundMatch = false;
                    
                    Iterator it = du.iterator();

                    while(it.hasNext())
                    {
                        String uname = (String)it.next();                    

                        // The comparison ignores case; with the list [Alice], "ALICE" passes and
                        // "bob" is rejected.
                        if(username.equalsIgnoreCase(uname))
                        {
                            foundMatch = true;
                            break;
                        }
                    }
                    
                    du.release();
                    
                    return foundMatch;
                }                
            }
            catch (Throwable e)
            {
                ErrorReporter.report(e, getClass(), "NotificationsFromOtherUsersSettings.acceptUsername()");
            }
            
            // Reached only after an exception, in which case the name is accepted.
            return true;
        }
        
        int size()
        {
            synchronized(lock)
            {
                // Reports zero while the filter is off, whatever names are stored.
                if(!useTheList)
                    return 0;

                return users.size();
            }
        }
        
        boolean isFilterActive()
        {
            return (this.useTheList && (users.size() > 0));
        }
        
        ObjectListView getUsers()
        {
            return users.getView();
        }

        public void load()
        {
            try
            {
                LoadKey loadKey = new LoadKey("oe_custom_usernames_list.xml", false, true);
                
                XmlNode node = ServiceLocator.getInstance().loadNode(loadKey);
                
                if(node != null)
                {
                    String s = node.getAttribute("useTheList");
                    
                    synchronized(lock)
                    {
                    // Boolean.valueOf gives false for a missing or unrecognised attribute, and the
                    // names are appended to whatever the list already holds.
                    useTheList = Boolean.valueOf(s);                    
                    
                    Vector<XmlNode> nodes = node.getChildren();
                    
                    for(XmlNode n : nodes)
                    {
                        String un = n.getAttribute("name");
                        
                        if((un != null) && (un.trim().length() > 0))
                            users.add(un);
                    }
                    
                    // A stored true flag with no valid names loads as off.
                    if(users.size() == 0)
                        useTheList = false;
                    }
                }
                
            }
            catch (Throwable e)
            {
                ErrorReporter.report(e, getClass(), "NotificationsFromOtherUsersSettings.loadFromXML()");
            }
        }
        
        void save()
        {
            try
            {
                // Takes a snapshot under the lock, then builds the XML outside it.
                ObjectList users = new ObjectList();
                boolean useTheList = false;
                
                synchronized(lock)
                {
                    useTheList = this.useTheList;
                    
                    users.addAll(this.users.getView());
                }                
                
                XmlNode node = new XmlNode("custom_usernames_list");
                node.setAttribute("useTheList", Boolean.toString(useTheList));
                
                for(int i=0; i<users.size(); i++)
                {
                    XmlNode unNode = new XmlNode("user");
                    unNode.setAttribute("name", (String)users.get(i));
                    node.addChild(unNode);
                }                
                
                users.release();
                
                // On the event thread the write is queued as a CustomUsernamesTask on the
                // SaveUsersCustomList context; on any other thread it is saved directly under the
                // same key that load reads.
                if(SwingUtils.isOnEventThread()) 
                {
                    ContextRegistry.getOrCreateInstance()
                        .getContext("SaveUsersCustomList")
                        .submit(new CustomUsernamesTask(this, node));
                }
                else
                {
                    ServiceLocator.getInstance().saveNode(new LoadKey("oe_custom_usernames_list.xml", false, true), node);
                }
            }
            catch (Throwable e)
            {
                ErrorReporter.report(e, getClass(), "NotificationsFromOtherUsersSettings.saveToXML()");
            }            
        }
	
}
