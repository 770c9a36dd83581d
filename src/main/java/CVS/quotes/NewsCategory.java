package CVS.quotes;

import CVS.collections.ObjectList;

/**
 * A news category held by NewsApi2: its name, the news it holds and its subscribers.
 */
class NewsCategory {

    private final String name;
    private final ObjectList items;
    private final ObjectList subscribers;


    NewsCategory(String name) {
        this.name = name;
        this.items = new ObjectList(1);
        this.subscribers = new ObjectList(1);
    }


    public String getName() {
        return name;
    }


    public ObjectList getItems() {
        return items;
    }


    public ObjectList getSubscribers() {
        return subscribers;
    }


    public void addItem(HistoryRequest news) {
        items.add(news);
    }


    /**
     * A subscriber is held once, however often it subscribes.
     */
    public void addSubscriber(Subscriber subscriber) {
        if (subscribers.indexOf(subscriber) < 0)
            subscribers.add(subscriber);
    }


    public void removeSubscriber(Subscriber subscriber) {
        subscribers.removeIdentity(subscriber);
    }


    /**
     * Returns the held news with this id, or null.
     */
    public HistoryRequest findItem(String id) {
        if (id == null)
            return null;

        for (int i = 0; i < items.size(); i++) {
            HistoryRequest news = (HistoryRequest) items.get(i);

            if (news != null && id.equals(news.getId()))
                return news;
        }

        return null;
    }


    /**
     * Drops every held news with this id; the news themselves are not released.
     */
    public void unlinkId(String id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            HistoryRequest news = (HistoryRequest) items.get(i);

            if (news != null && news.getId() != null && news.getId().equals(id))
                items.removeRange(i, 1);
        }
    }


    /**
     * Empties the category of its news.
     */
    public void clear() {
        items.clear();
    }
}
