/*
 * Keeps the list of news for one card and keeps it current from the news handler. The constructor
 * subscribes with a CardDescriptorView and loads the initial items. onAttach adds new news at the
 * top, and onDetach keeps an updated item at its position. Each change is first sent to listeners
 * and then to custom listeners. release() drops the lists and starts a CardModelReleaser, which
 * unsubscribes on a worker thread.
 */
package CVS.q.s.a.cards;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.news.ui.NewsGroup;
import CVS.news2.CardLifecycleListener;
import CVS.quotes.AbstractDataset;
import CVS.quotes.ServiceLocator;
import CVS.quotes.Subscriber;
import CVS.util.ErrorReporter;

import java.util.Vector;

public class CardModel extends LifecycleObject implements Subscriber {

    /**
     * Null after release() or after a failed construction. onAttach and onDetach check this and
     * ignore events while it is null.
     */
    private ObjectList newsSet;
    /**
     * Package-private so CardModelReleaser can read it to unsubscribe and then clear it.
     */
    CardDescriptor descriptor;

    private ObjectList listeners;
    /**
     * Custom listeners are notified after the plain listeners, under a lock on this list.
     */
    private ObjectList customListeners;
  
    public CardModel(CardDescriptor descriptor) {
      this.descriptor = descriptor;
      try {
        listeners = new ObjectList();
        customListeners = new ObjectList(1);
        
        CardDescriptorView descriptorView = new CardDescriptorView(descriptor);
        Vector viewList = new Vector(1);
        viewList.addElement(descriptorView);
        // Starts as an empty vector. For a type that is neither Category nor Search, the card
        // therefore gets an empty news list.
        Vector newsReceived = new Vector();
      
        if (descriptor.getSearchType() == NewsGroup.Category) {
          // Category subscription takes a list of items, while search subscription takes a single
          // item. Both return the news already available.
          newsReceived = ServiceLocator.getInstance().getNewsHandler().subscribeCategory(this, viewList);
        } else if (descriptor.getSearchType() == NewsGroup.Search) {
          newsReceived = ServiceLocator.getInstance().getNewsHandler().subscribeSearch(this, descriptorView);
        }
      
        if (newsReceived != null) {
          newsSet = new ObjectList(1000);
          // Keeps at most the first 1000 items in the received order. For example, 1500 received
          // gives 1000 stored.
          int rows = Math.min(newsReceived.size(), 1000);
        
          for (int i = 0; i < rows; i++) {
            AbstractDataset news = (AbstractDataset) newsReceived.get(i);
            newsSet.add(news);
          }
        } else {
          // An empty list is created when the handler returned null.
          newsSet = new ObjectList(0);
        }
        
      } catch (Throwable e) {
        // After a failure here newsSet may stay null. Incoming events are then ignored.
        ErrorReporter.report(e, this.getClass(), "CardModel.CardModel() - descriptor: " + descriptor);
      }
    }
  
    /**
     * A second call returns at once. Clearing the lists first makes callbacks that arrive before
     * the worker thread unsubscribes return early. super.release() runs even if the cleanup above
     * fails.
     */
    @Override
    public void release() {
      if (  isReleased() ) {
        return;
      }
      try {
        if ( listeners != null ) {
          listeners.release();
          listeners = null;
        }
        if (customListeners != null) {
          customListeners.release();
          customListeners = null;
        }
        if (newsSet != null) {
          newsSet.release();
          newsSet = null;
        }
        new CardModelReleaser(this).start();
        
      } catch (Throwable e) {
        ErrorReporter.report(e, this.getClass(), "CardModel.release() - ");
      }
      
      super.release();
    }
    
    /**
     * Only valid before release(), since newsSet is null afterwards.
     */
    public ObjectListView getNewsSet() {
      return newsSet.getView();
    }
  
    @Override
    public void onAttach(AbstractDataset news) {
      if (newsSet == null) {
        return;
      }
      try {
        addNews(news);
        
        notifyCustomListenersNewsReceived(news);
      } catch (Throwable e) {
        ErrorReporter.report(e, this.getClass(), "CardModel.newsReceived() - ");
      }
    }
    
    /**
     * Inserting at index 0 keeps the newest item first. Unlike onAttach, this method does not
     * check for a released model.
     */
    public void addNews(AbstractDataset news) {
      newsSet.insert(news, 0);
      notifyListenersNewsReceived(news);
    }
  
    /**
     * Holds the newsSet lock while the item is updated and custom listeners are told. onAttach
     * takes no such lock.
     */
    @Override
    public void onDetach(AbstractDataset updatedNews) {
      if ( newsSet == null ) {
        return;
      }
      
      synchronized ( newsSet ) {
        try {   
          updateNews(updatedNews);
          
          notifyCustomListenersNewsUpdated(updatedNews);
  
        } catch (Throwable e) {
          ErrorReporter.report(e, this.getClass(), "CardModel.newsUpdated() - ");
        }
      }
    }
    
    /**
     * Matches the item by identity. It then removes the item and reinserts it at the same index,
     * so its position is kept. Listeners are notified whether or not the item was found.
     */
    public void updateNews(AbstractDataset updatedNews) {
      try {
        // searching for the updated news
        for (AbstractDataset news : (Iterable<AbstractDataset>) newsSet) {
          if (news == updatedNews) {
            int idx = newsSet.indexOf(updatedNews);
            
            newsSet.removeIdentity(updatedNews);
            newsSet.insert(news, idx);
          }
        }
        
        notifyListenersNewsUpdated(updatedNews);
        
      } catch (Throwable e) {
        ErrorReporter.report(e, this.getClass(), "CardModel.updateNews() - ");
      }
    }
  
    public void addListener(CardLifecycleListener listener) {
      listeners.add(listener);
    }
  
    public void removeListener(CardLifecycleListener listener) {
      listeners.removeIdentity(listener);
      
    }
  
    /**
     * Each listener has its own try block, so one failing listener does not stop the others.
     * Received news is passed to onOpened.
     */
    private void notifyListenersNewsReceived(AbstractDataset news) {
      for ( CardLifecycleListener listener : (Iterable<CardLifecycleListener>) listeners ) {
        try {
          listener.onOpened(news);
        } catch ( Exception e ) {
          ErrorReporter.report(e, this.getClass(), "CardModel - newsReceived: " + news);
        }
      }
    }
  
    /**
     * Updated news is passed to onRemoved.
     */
    private void notifyListenersNewsUpdated(AbstractDataset news) {
      for ( CardLifecycleListener listener : (Iterable<CardLifecycleListener>) listeners ) {
        try {
          listener.onRemoved(news);
        } catch ( Exception e ) {
          ErrorReporter.report(e, this.getClass(), "CardModel - newsUpdated: " + news);
        }
      }
    }
  
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      try {
        builder.append("CardModel [newsSet contains: ");
        if (newsSet != null) {
          builder.append(newsSet.size());
        }
        builder.append(", descriptor=");
        builder.append(descriptor);
        builder.append("]");
      } catch (Throwable e) {
        ErrorReporter.report(e, this.getClass(), "CardModel.toString() - ");
      }
      return builder.toString();
    }
    
    /** 
     * Adds a listener that is notified whenever news is received or updated on this card.
     * 
     * @param listener the listener to add
     */
    public void addCustomListener(CardLifecycleListener listener) {
      customListeners.add(listener);
    }
    
    /**
     * A single try surrounds the loop, so an exception from one custom listener skips the rest.
     */
    private void notifyCustomListenersNewsReceived(AbstractDataset news) {
      try {
        synchronized ( customListeners ) {          
          for ( CardLifecycleListener listener : (Iterable<CardLifecycleListener>) customListeners ) {          
            listener.onOpened(news);
          }
        }
      } catch (Throwable e) {
        ErrorReporter.report(e, this.getClass(), "CardModel.notifyCustomListeners_newsReceived() - ");        
      }
    }
    
    private void notifyCustomListenersNewsUpdated(AbstractDataset news) {
      try {
        synchronized ( customListeners ) {                
          for ( CardLifecycleListener listener : (Iterable<CardLifecycleListener>) customListeners ) {          
            listener.onRemoved(news);
          }
        }        
      } catch (Throwable e) {
        ErrorReporter.report(e, this.getClass(), "CardModel.notifyCustomListeners_newsUpdated() - ");        
      }
    }
    
    /**
     * Checks whether the news carries this card's server id in its other items or its items
     * and is not yet contained in the news set of this card model.
     * 
     * @param news to check if card acceptsNews
     * @return true if the news matches this card and is not yet in the news set
     */
    public boolean acceptsNews(AbstractDataset news) {   
      try {
        // Server id matches use equality lookups. The membership check below uses indexOf.
        ObjectList otherItems = news.getOtherItems();
        String groupServerId = this.descriptor.getCategoryServerId();
        boolean containsGroupInOtherItem = otherItems.indexOfEqual(groupServerId) >= 0;
        
        boolean containsGroupInLabel = news.getItems().indexOfEqual(groupServerId) >= 0;
        
        // For a Search card with server id "tech311", that string must appear in the items or
        // other items. The news must also be absent from the list. After release the list is null,
        // and the resulting exception gives false.
        boolean newsSetContainsNews = this.newsSet.indexOf(news) != -1;
        
        return (containsGroupInOtherItem || containsGroupInLabel) && !newsSetContainsNews;
      } catch (Throwable e) {
        ErrorReporter.report(e, this.getClass(), "CardModel.acceptsNews() - ");
      }
      return false;
    }
    
    
}
