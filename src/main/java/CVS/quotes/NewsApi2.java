package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.connection.Options;
import CVS.news.ui.NewsItem;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.MemoryTool;
import CVS.util.Task2;
import CVS.util.TaskRunner;
import CVS.util.TextUtils;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;
import CVS.Provisioning;
import CVS.NamedItem;

import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * The purpose of this class is to request and deliver back the required or
 * existing news.
 */
public class NewsApi2 extends EventSourceBase implements Task2 {

    /**
     * Maps a category name to its NewsCategory or SearchGroup. A HistoryRequest can be held by
     * several categories at once.
     */
    private Hashtable categories;
    private HashMap categoryNames;
    /**
     * Guards structural changes to categories and categoryNames.
     */
    private Object lock;
    private CallbackTask pollTask;
    private UpdateBuffer injector;
    /**
     * True only between doOpen and the next teardown through doStart.
     */
    private boolean started4;


    /**
     * Class constructor - package-private.
     */
    NewsApi2() {
        super("NewsAPI");

        this.categories = new Hashtable();
        this.categoryNames = new HashMap(0);
        this.lock = new Object();
        started4 = false;
    }


    @Override
    protected void release() {
        // Runs once. The doStart call clears all held news before the registry is reset.
        if (isReleased2())
            return;

        doStart();
        SeriesRegistry.resetInstance();
        super.release();
    }


    /**
     * Adds the corresponding news provider categories to the news categories list
     * and subscribes the passed in subscriber to them.
     *
     * @param ao this represents the news client subscriber
     * @param items the categories that will be subscribed to
     * @return a vector with the news held by the subscribed categories
     */
    public synchronized Vector subscribeCategory(Subscriber ao, Vector items) {
        Vector data = new Vector();

        try {
            ObjectList allCategories = new ObjectList(items.size());
            NewsItem item;
            String category;
            NewsCategory b;

            synchronized (lock) {
                for (int i = 0; i < items.size(); i++) {
                    item = (NewsItem) items.elementAt(i);

                    if (item != null) {
                        category = item.getSearchKey();
                        b = (NewsCategory) categories.get(category);

                        if (b == null) {
                            b = new NewsCategory(category);
                            allCategories.add(b);
                            categories.put(category, b);
                        }
                    }
                }
            }

            XmlNode node = null;
            Vector nodes;

            // The server is asked only for categories not held before; an empty list sends no
            // request.
            if (allCategories.size() > 0)
                node = requestNews(allCategories);

            if (node != null) {
                HistoryRequest news;

                nodes = node.getChildren();

                for (int i = 0; i < nodes.size(); i++) {
                    node = (XmlNode) nodes.elementAt(i);
                    news = null;

                    try {
                        news = new HistoryRequest(node);
                        SeriesRegistry.getInstance().register(news);
                    } catch (Throwable e) {
                    }

                    if (news != null) {
                        // When a category already holds a news with this id, the new copy is
                        // released and the held one is reloaded from the node. This keeps one
                        // shared instance per id across all categories.
                        HistoryRequest nb = findExisting(news);

                        if (nb != null) {
                            news.release();
                            news = nb;
                            news.loadFrom(node);
                        }

                        ObjectList keys = news.getKeys();

                        synchronized (lock) {
                            for (int j = 0; j < keys.size(); j++) {
                                String key = (String) keys.get(j);

                                if (key != null) {
                                    NewsCategory n = (NewsCategory) categories.get(key);

                                    if (n == null) {
                                        n = new NewsCategory(key);
                                        categories.put(key, n);
                                    }

                                    // A news can reach the same category through several keys;
                                    // indexOfEqual stops it being added twice.
                                    if (n.getItems().indexOfEqual(news) < 0)
                                        n.addItem(news);
                                }
                            }
                        }
                    }
                }
            }

            // Subscription uses each item's key, the same key the categories created above are
            // named by.
            allCategories.release();

            ObjectList itemList;

            for (int i = 0; i < items.size(); i++) {
                item = (NewsItem) items.elementAt(i);

                if (item != null) {
                    category = item.getSearchKey();
                    b = (NewsCategory) categories.get(category);

                    if (b != null) {
                        b.addSubscriber(ao);
                        itemList = b.getItems();

                        for (int j = 0; j < itemList.size(); j++) {
                            HistoryRequest news = (HistoryRequest) itemList.get(j);

                            if (news != null)
                                data.addElement(news);
                        }
                    }
                }
            }

            // This removes every category left without subscribers, including the ones just
            // created for keys of received news. Hashtable.elements() is not fail-fast, so
            // removing entries while enumerating does not throw.
            Enumeration enu = categories.elements();
            NewsCategory o;

            synchronized (lock) {
                while (enu.hasMoreElements()) {
                    o = (NewsCategory) enu.nextElement();

                    if (o.getSubscribers().size() == 0) {
                        categories.remove(o.getName());
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "add listener");
        }

        return data;
    }


    /**
     * this method removes the passed in subscriber from the passed in categories;
     * categories (other than search groups) left without subscribers are removed
     * together with the news that no other category holds
     *
     * @param subscriber the object subscribed to the news provider
     * @param categories the categories that the News will be filtered with
     */
    public synchronized void unsubscribeCategory(Subscriber subscriber,
                                            Vector categories) {
        try {
            String category;
            NewsCategory newsCategory;

            for (int i = 0; i < categories.size(); i++) {
                category = (String) categories.elementAt(i);

                if (category != null) {
                    newsCategory = (NewsCategory) this.categories.get(category);

                    if (newsCategory != null)
                        newsCategory.removeSubscriber(subscriber);
                }
            }

            ObjectList removeCategories = new ObjectList();

            Enumeration enu = this.categories.elements();
            NewsCategory o;
            ObjectList list;
            HistoryRequest news;
            String key;
            boolean exist;

            synchronized (lock) {
                while (enu.hasMoreElements()) {
                    o = (NewsCategory) enu.nextElement();

                    // Only ordinary categories are dropped here; search groups are handled by
                    // unsubscribeSearch.
                    if (o.getSubscribers().size() == 0
                        && !(o instanceof SearchGroup)) {
                        removeCategories.add(o.getName());
                        // The category leaves the map before its news are checked, so its own key
                        // never counts as another holder below.
                        this.categories.remove(o.getName());
                        list = o.getItems();

                        for (int i = 0; i < list.size(); i++) {
                            news = (HistoryRequest) list.get(i);

                            if (news != null) {
                                ObjectList keys = news.getKeys();
                                exist = false;

                                for (int j = 0; j < keys.size(); j++) {
                                    key = (String) keys.get(j);

                                    if (key != null && this.categories.get(key) != null) {
                                        exist = true;
                                        break;
                                    }
                                }

                                // A news is released only when none of its keys still maps to a
                                // held category. Otherwise another category still shares it.
                                if (!exist)
                                    news.release();
                            }
                        }

                        // The category is emptied after the loop so its item list stays intact
                        // while it is being walked.
                        o.clear();
                    }
                }
            }

            // The server is told about dropped categories only when at least one was removed.
            if (removeCategories.size() > 0)
                sendRemoveNews(removeCategories);

            removeCategories.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "remove listener");
        }
    }


    /**
     * Re-runs one search group since the given time. Only results not already held are tagged with
     * the group name and injected.
     */
    void sendCategorySearch(SearchGroup searchGroup, String time) {
        XmlNode node = requestSearch(searchGroup.getName(),
                new Vector(0), searchGroup.getKeywords(),
                searchGroup.getMode(), searchGroup.getLimit(),
                searchGroup.getFlags(), true, time);

        if (node == null)
            return;

        ObjectList list = new ObjectList();
        Vector nodes = node.getChildren();
        HistoryRequest news;

        for (int i = 0; i < nodes.size(); i++) {
            node = (XmlNode) nodes.elementAt(i);
            news = null;

            try {
                news = new HistoryRequest(node);
            } catch (Throwable e) {
            }

            if (news != null) {
                // Nodes are kept only for unseen news. The parsed object is just a probe and is
                // always released.
                if (findExisting(news) == null)
                    list.add(node);

                news.release();
            }
        }

        node = new XmlNode("searchCategories");

        XmlNode c = new XmlNode("c");
        c.setText(searchGroup.getName());
        node.addChild(c);
        XmlNode newscat;

        for (int i = 0; i < list.size(); i++) {
            newscat = (XmlNode) list.get(i);

            if (newscat != null) {
                // Every kept node gets the same searchCategories element, naming this group, under
                // its news-doc child before injection.
                newscat.getChild("news-doc").addChild(node);
                injector.push(newscat);
            }
        }

        node.release();
        list.release();
    }


    /**
     * Sends a list of News Calendar categories in order to receive the news for
     * all those categories.
     *
     * @param flag reload state; an enabled flag stops the reload
     */
    @Override
    protected void applySettings(TimedFlag flag) {
        // An enabled flag means this reload should stop. The flag is checked again between the
        // slow steps so a reload in progress can be abandoned.
        if (flag != null && flag.isEnabled())
            return;

        try {
            long time = System.currentTimeMillis();

            //collect all categories that are not search groups
            ObjectList allCategories = new ObjectList(this.categories.size());
            NewsCategory b;

            // Locks are taken in the order lock, then categories monitor. Any code nesting both
            // must keep this order.
            synchronized (lock) {
                synchronized (this.categories) {
                    Iterator categoriesIterator = this.categories.values().iterator();

                    while (categoriesIterator.hasNext()) {
                        b = (NewsCategory) categoriesIterator.next();

                        if (!(b instanceof SearchGroup))
                            allCategories.add(b);
                    }
                }
            }

            XmlNode node = null;

            if (allCategories.size() > 0)
                node = requestNews(allCategories);

            allCategories.release();

            if (node == null)
                return;

            long reloaded = System.currentTimeMillis();
            ConsoleLogger.println("News API [reload] - reload took " + (reloaded - time) + "ms");

            if (flag != null && flag.isEnabled())
                return;

            Vector nodes = node.getChildren();
            ObjectList list = new ObjectList(nodes.size());
            XmlNode n;
            HistoryRequest news;

            for (int i = 0; i < nodes.size(); i++) {
                n = (XmlNode) nodes.elementAt(i);
                news = null;

                try {
                    news = new HistoryRequest(n);
                } catch (Throwable e) {
                }

                if (news != null) {
                    // Only news not already held are injected. Known ones are skipped, and the
                    // temporary parse is released either way.
                    if (findExisting(news) == null)
                        list.add(n);

                    news.release();
                }
            }

            if (flag != null && flag.isEnabled())
                return;

            for (int i = 0; i < list.size(); i++) {
                n = (XmlNode) list.get(i);

                if (n != null)
                    injector.push(n);
            }

            list.release();

            ConsoleLogger.println("News API [reload] - inject took " + (System.currentTimeMillis() - reloaded) + "ms");
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "reloading news when reconnected");
        }

        if (flag != null && flag.isEnabled())
            return;

        //search categories are requested after the news
        try {
            long time = System.currentTimeMillis();
            String format = null;
            // The search update time is the flag's timeout when a flag is given, otherwise the
            // current time. Either is shifted by the server zone offset.
            long currentTime = flag == null ? System.currentTimeMillis() : flag.getTimeout();

            currentTime += ServerTime.getInstance()
                                     .getZoneOffset();

            CalendarClock calendar = CalendarClock.getServerCalendar();

            try {
                calendar.setTimeInMillis(currentTime);

                // This builds a 14-character yyyyMMddHHmmss string. Each field under 10 gets a
                // leading zero, e.g. day 7, hour 9, minute 5 and second 0 become "07", "09", "05"
                // and "00".
                StringBuffer buff = new StringBuffer(14);

                buff.append(calendar.getField(Calendar.YEAR));

                // Calendar.MONTH is zero-based, so 1 is added; index 0 becomes "01".
                int i = calendar.getField(Calendar.MONTH) + 1;

                if (i < 10)
                    buff.append('0');

                buff.append(i);
                i = calendar.getField(Calendar.DATE);

                if (i < 10)
                    buff.append('0');

                buff.append(i);

                i = calendar.getField(Calendar.HOUR_OF_DAY);

                if (i < 10)
                    buff.append('0');

                buff.append(i);

                i = calendar.getField(Calendar.MINUTE);

                if (i < 10)
                    buff.append('0');

                buff.append(i);

                i = calendar.getField(Calendar.SECOND);

                if (i < 10)
                    buff.append('0');

                buff.append(i);

                // If building the string fails, format stays null. The searches then run without a
                // startingWith attribute.
                format = buff.toString();
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "news api: create disconnect TS representation");
            }

            CalendarClock.setServerCalendar(calendar);

            TaskRunner searchRunner = new TaskRunner();

            synchronized (this.categories) {
                for (NewsCategory b : (Collection<NewsCategory>)categories.values()) {
                    if (b instanceof SearchGroup) {
                        SearchGroup searchGroup = (SearchGroup) b;
                        searchRunner.addTask(new CategorySearchTask(this, searchGroup, format));
                    }
                }
            }

            // All search group requests run concurrently and are handed the same flag through this
            // handle.
            DataFeedHandle d = new DataFeedHandle(this, flag);

            searchRunner.runConcurrently(d);
            searchRunner.release();
            d.release();

            time = System.currentTimeMillis() - time;
            ConsoleLogger.println("News API [reload] - search took " + time + "ms");
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "reloading news when reconnected");
        }
    }


    @Override
    protected void applyProperties(Completable completable) {
    }


    /**
     * This method adds the passed in node as a valid news
     *
     * @param node the news node to inject
     */
    public void inject(XmlNode node) {
        injector.push(node);
    }


    /**
     * This method updates a certain news with the passed in data
     *
     * @param request Request to update the news with already constructed data
     *                from Web Server
     */
    void updateNews(XmlNode request) {
        // An administration child carries a batch of modify and delete events instead of a single
        // news.
        XmlNode c = request.getChild("administration");

        if (c != null) {
            dispatchNewsEvents(c);
            return;
        }

        try {
            ObjectList list = new ObjectList(0);
            HistoryRequest news = null;
            boolean exists = false;

            // Parsing, merging and registering happen while holding this object's monitor, the
            // same one the synchronized public methods use. Subscribers are called only after the
            // monitor is released.
            synchronized (this) {
                try {
                    news = new HistoryRequest(request);
                } catch (Throwable e) {
                    ErrorReporter.report(e, this.getClass(),
                                         "can't create news object");
                    list.release();

                    return;
                }

                // If a news with this id is already held, that instance is reloaded and reported
                // as an update; otherwise the new object is added to its categories and reported
                // as an attach.
                if (news != null) {
                    HistoryRequest news2 = findExisting(news);

                    if (news2 != null) {
                        news.release();
                        news = news2;
                        news.loadFrom(request);
                        exists = true;
                    }

                    SeriesRegistry.getInstance().register(news);
                    // Subscribers are collected from both the key categories and the source
                    // categories. The shared list keeps each subscriber only once.
                    notifyListeners(news.getKeys(), news, exists, list);
                    notifyListeners(news.getSources(), news, exists, list);
                }
            }

            Subscriber subscriber;

            for (int i = 0; i < list.size(); i++) {
                subscriber = (Subscriber) list.get(i);

                if (subscriber != null) {
                    if (exists)
                        subscriber.onDetach(news);
                    else
                        subscriber.onAttach(news);
                }
            }

            list.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "updating news:" + request);

            return;
        }
    }


    /**
     * Adds the news to its categories (when it is new) and collects the
     * subscribers of those categories
     *
     * @param categories  a ObjectList with the categories (as Strings)
     * @param news        News object that was modified
     * @param exists      if the news was updated or added
     * @param subscribers subscribers to the news category
     */
    private void notifyListeners(ObjectList categories, HistoryRequest news,
                                 boolean exists, ObjectList subscribers) {
        String key;
        NewsCategory b;

        for (int i = 0; i < categories.size(); i++) {
            key = (String) categories.get(i);

            if (key != null) {
                b = (NewsCategory) this.categories.get(key);

                if (b != null) {
                    // An existing news is already in its categories, so it is added only when new.
                    if (!exists)
                        b.addItem(news);

                    ObjectList listeners = b.getSubscribers();

                    subscribers.ensureCapacity(subscribers.size() + listeners.size());

                    for (int j = 0; j < listeners.size(); j++) {
                        Subscriber subscriber = (Subscriber) listeners.get(j);

                        if (subscriber != null) {
                            try {
                                if (subscribers.indexOf(subscriber) < 0)
                                    subscribers.add(subscriber);
                            } catch (Exception e) {
                                ErrorReporter.report(e, this.getClass(),
                                                     "Server / CVSNewsAPI - processCategories()");
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void doStart() {
        // Does nothing until doOpen has run. Afterwards it releases all news, clears both maps,
        // cancels the poll and closes the injector. release relies on this to tear everything
        // down.
        if (!started4)
            return;

        try {
            MemoryTool.getInstance().removeCleaner(this);

            ObjectList news = new ObjectList();
            Enumeration categories = this.categories.elements();
            ObjectList list;
            HistoryRequest item;

            synchronized (lock) {
                while (categories.hasMoreElements()) {
                    NewsCategory b = (NewsCategory) categories.nextElement();
                    list = b.getItems();

                    for (int j = 0; j < list.size(); j++) {
                        item = (HistoryRequest) list.get(j);

                        if (item != null) {
                            // A news held by several categories is collected once, so it is
                            // released exactly once below.
                            if (news.indexOfEqual(item) < 0)
                                news.add(item);
                        }
                    }

                    // Categories are emptied inside the lock, and the news are released only after
                    // the lock is left.
                    b.clear();
                }
            }

            for (int i = 0; i < news.size(); i++) {
                item = (HistoryRequest) news.get(i);

                if (item != null)
                    item.release();
            }

            news.release();

            synchronized (lock) {
                this.categories.clear();
                this.categoryNames.clear();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "clear news api");
        }

        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }

        if (injector != null) {
            injector.release();
            injector = null;
        }
    }


    @Override
    protected void doOpen() {
        injector = new UpdateBuffer("News Injector", this::updateNews);
        injector.start();
        this.pollTask = new CallbackTask(this);

        //start news api server polling - each 5 mn
        long time = 300000;

        TimerRegistry.getInstance()
                     .getGroup("SRV")
                     .attachRepeating(pollTask, time, time);

        ObjectListView _list = Provisioning.getInstance().getNewsView();

        NamedItem c;
        String key;
        String keyName;

        // Maps the second name of each provisioned news item to its name. A missing second name
        // falls back to the name itself, and items lacking both are skipped.
        for (int i = 0; i < _list.size(); i++) {
            c = (NamedItem) _list.get(i);

            key = c.getName2();
            keyName = c.getName();

            if (key == null)
                key = keyName;

            if (key != null && keyName != null)
                this.categoryNames.put(key, keyName);
        }

        MemoryTool.getInstance().addCleaner(this);

        // Set last, so doStart only tears down after everything above has been set up.
        started4 = true;
    }


    @Override
    protected void doStop() {
        // Only the injector is stopped; categories, news and the poll task stay in place.
        injector.stop();
    }


    /**
     * This method adds a search group for the passed in subscriber
     *
     * @param ab       the subscriber of the search group
     * @param newsItem news item representing a Search Group
     * @return the news found for the search group
     */
    public synchronized Vector subscribeSearch(Subscriber ab, NewsItem newsItem) {
        // Synchronized like subscribeCategory; the map update below is also guarded by lock.
        Vector result = new Vector();
        String id = newsItem.getId();
        NewsCategory entry = (NewsCategory) this.categories.get(id);
        SearchGroup searchGroup;

        // For an existing search group, the subscriber is added and the items already held are
        // returned, with no server request.
        if (entry != null && entry instanceof SearchGroup) {
            //search exists already - just add this subscriber and return existing items
            searchGroup = (SearchGroup) entry;

            ObjectList items = searchGroup.getItems();

            HistoryRequest news;

            for (int i = 0; i < items.size(); i++) {
                news = (HistoryRequest) items.get(i);

                if (news != null)
                    result.addElement(news);
            }
        } else {
            // The report builds an exception only to capture the stack trace. The ordinary
            // category is then replaced in the map by the new search group under the same id.
            if (entry != null && !(entry instanceof SearchGroup))
                ErrorReporter.report(new Exception(), this.getClass(),
                        "Possible problem: a category group has the same id with the new search group!\nThe id is: " + id);

            //search does not exist - create a new one
            searchGroup = new SearchGroup(id, newsItem.getPhrase(),
                    newsItem.getMatchAll(), newsItem.getLimit(),
                    newsItem.getScope());

            synchronized (lock) {
                this.categories.put(id, searchGroup);
            }

            // The search is registered on the server under the group id, so later updates can be
            // tied to this group.
            result = searchWithId(new Vector(0), id, searchGroup.getKeywords(),
                    searchGroup.getMode(), searchGroup.getLimit(),
                    searchGroup.getFlags(), true);

            AbstractDataset b;
            ObjectList keys;
            NewsCategory category;

            for (int i = 0; i < result.size(); i++) {
                b = (AbstractDataset) result.elementAt(i);

                if (b != null) {
                    HistoryRequest news = (HistoryRequest) b;
                    searchGroup.addItem(news);

                    keys = news.getKeys();

                    // Results are also linked into ordinary categories already held for their
                    // keys, skipping duplicates. No new category is created here.
                    for (int j = 0; j < keys.size(); j++) {
                        String key = (String) keys.get(j);

                        if (key != null) {
                            category = (NewsCategory) this.categories.get(key);

                            if (category != null
                                && category.getItems()
                                           .indexOfEqual(news) < 0) {
                                category.addItem(news);
                            }
                        }
                    }
                }
            }
        }

        // Reached on both branches, so the subscriber is added whether the group was found or
        // created.
        searchGroup.addSubscriber(ab);

        return result;
    }


    /**
     * sends the search request and receives the news
     *
     * @param keys not sent with the request
     * @param sourceSubset the words that are sent as search keywords
     * @param mode will specify what type of search we are having
     * @param limit will indicate the limit for the search
     * @param flags will flag if we should check headline and body for the search
     * @return a vector containing the news that was found for the search
     */
    public Vector search(Vector keys, Vector sourceSubset,
                         int mode, int limit, int flags) {
        return searchWithId(keys, null, sourceSubset, mode, limit, flags, false);
    }


    /**
     * Sends the search request with the passed in search id and receives the news
     *
     * @param keywords     not sent with the request
     * @param id           news search id, may be null
     * @param sourceSubset the words that are sent as search keywords
     * @param mode         search mode
     * @param limit        each source search limit
     * @param flags        where to search (headline, body or both)
     * @param register     should the News Manager register the search
     * @return a vector containing the news that was found, without duplicates
     */
    public Vector searchWithId(Vector keywords, String id, Vector sourceSubset,
                               int mode, int limit, int flags, boolean register) {
        Vector result = new Vector();
        XmlNode node = requestSearch(id, keywords, sourceSubset, mode, limit,
                                     flags, register, null);

        if (node == null)
            return new Vector(0);

        try {
            Vector nodes = node.getChildren();
            HistoryRequest news;

            for (int i = 0; i < nodes.size(); i++) {
                XmlNode n = (XmlNode) nodes.elementAt(i);
                news = null;

                try {
                    news = new HistoryRequest(n);
                    SeriesRegistry.getInstance().register(news);
                } catch (Throwable e) {
                    continue;
                }

                HistoryRequest news2 = findExisting(news);
                boolean newsFromManager = false;

                // A news already held replaces the parsed copy, which is released. The held
                // instance must never be released here because categories share it.
                if (news2 != null) {
                    news.release();
                    news = news2;
                    newsFromManager = true;
                }

                HistoryRequest temp = null;

                // Duplicates within one response are detected by id. The first occurrence wins,
                // and a later parsed copy is released unless it is the held instance.
                for (int j = 0; j < result.size(); j++) {
                    HistoryRequest h = (HistoryRequest) result.elementAt(j);

                    if (h.getId()
                         .equals(news.getId())) {
                        temp = h;
                        break;
                    }
                }

                if (temp != null) {
                    if (!newsFromManager)
                        news.release();
                } else {
                    result.addElement(news);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "search news");
        }

        // Returns a new Vector, so the caller's copy is separate from the list built here.
        return new Vector(result);
    }


    /**
     * Requests a News Search from the News Manager
     *
     * @param id         news search id
     * @param keywords   not sent with the request
     * @param sourceSubset  the words that are sent as search keywords
     * @param mode       search mode (formatted as ALL, ANY, EXACT, WHOLE)
     * @param limit      each source search limit
     * @param flags      where to search (headline, body or both)
     * @param register   should the News Manager register the search result
     * @param startingWith last updated at (if there's one we want a search update)
     * @return the News Search initial load
     */
    private XmlNode requestSearch(String id, Vector keywords,
                                  Vector sourceSubset, int mode, int limit,
                                  int flags, boolean register,
                                  String startingWith) {
        XmlNode node = new XmlNode("searchNews");
        addSearchParams(node, id, sourceSubset, mode, limit, flags, register);

        if (startingWith != null)
            node.setAttribute("startingWith", startingWith);

        Options o = new Options();
        o.debug = true;

        ServerAPI api = ServerAPI.getInstance();
        node = api.requestQuoteWith(api.getName(), api.parseQuote(node), o);

        if (api.isQuoteValid(node))
            return node.getChild("searchNewsResults");

        return null;
    }


    /**
     * Constructs news search parameters to be sent to server
     *
     * @param node       XmlNode that should contain the search parameters
     * @param id         News search id
     * @param sourceSubset  the words that are sent as search keywords
     * @param mode       search mode (formatted as ALL, ANY, EXACT, WHOLE)
     * @param limit      each source search limit
     * @param flags      where to search (headline, body or both)
     * @param register   should the News Manager register the news search
     */
    private static void addSearchParams(XmlNode node, String id, Vector sourceSubset,
                                        int mode, int limit, int flags,
                                        boolean register) {
        // A null id, a limit of 0 or below, and a mode outside 0 to 3 each leave the matching
        // attribute off.
        if (id != null)
            node.setAttribute("id", id);

        if (limit > 0)
            node.setAttribute("limit", String.valueOf(limit));

        // Modes map as 0 to ANY, 1 to ALL, 2 to EXACT and 3 to WHOLE.
        if (mode == 1)
            node.setAttribute("mode", "ALL");
        else if (mode == 0)
            node.setAttribute("mode", "ANY");
        else if (mode == 2)
            node.setAttribute("mode", "EXACT");
        else if (mode == 3)
            node.setAttribute("mode", "WHOLE");

        // Bit value 2 selects the headline and bit value 1 the body. For example, flags 3 sets
        // both to true, and flags 0 sends both as false.
        boolean searchInHeadline = (flags & 2) > 0;
        boolean searchInBody = (flags & 1) > 0;

        node.setAttribute("inHeadline", String.valueOf(searchInHeadline));
        node.setAttribute("inBody", String.valueOf(searchInBody));

        if (register)
            node.setAttribute("register", "true");

        XmlNode wrap = new XmlNode("keywords");
        String key;
        XmlNode keywordNode;

        for (int i = 0; i < sourceSubset.size(); i++) {
            key = (String) sourceSubset.elementAt(i);

            // In EXACT mode each keyword is set as the wrapper's CDATA in turn instead of becoming
            // a keyword child. Any other mode adds no keywords at all.
            if (mode == 2) {
                wrap.setCdata(key);
            } else if (mode == 1 || mode == 0
                       || mode == 3) {
                keywordNode = new XmlNode("keyword");
                keywordNode.setAttribute("value", key);
                wrap.addChild(keywordNode);
            }
        }

        node.addChild(wrap);
    }


    /**
     * @param news one of the many News object available
     * @return the HistoryRequest object with the id of the passed in news
     * @see HistoryRequest
     */
    private HistoryRequest findExisting(HistoryRequest news) {
        ObjectList comp = news.getKeys();
        HistoryRequest result = null;
        String key;
        NewsCategory b;

        // Only the categories named by the news' own keys are searched, and the first match by id
        // is returned. The result is null when the news has no keys or no held category has it.
        for (int i = 0; i < comp.size(); i++) {
            key = (String) comp.get(i);

            if (key != null) {
                b = (NewsCategory) categories.get(key);

                if (b != null) {
                    result = b.findItem(news.getId());

                    if (result != null)
                        return result;
                }
            }
        }

        return result;
    }


    /**
     * Sends the modified news Calendar received from the Web Server to all listeners list
     *
     * @param request Request to modify the news with already constructed data
     *                from Web Server
     */
    private void modifyNews(XmlNode request) {
        try {
            String id = request.getAttribute("id");
            HistoryRequest news = findNewsById(id);

            // An id that no held category has is ignored.
            if (news == null)
                return;

            ObjectList subscribers = new ObjectList(1);
            ObjectList keys = news.getKeys();

            XmlNode fromDocument = request.getChild(NewsSection.METADATA.toString());
            boolean accessionChanged = false;

            if (fromDocument != null) {
                String value = fromDocument.getAttribute("accession-number");
                String sub;

                // A missing accession-number attribute counts as "0", so a news whose accession is
                // already "0" is not treated as changed.
                if (value == null)
                    sub = "0";
                else
                    sub = TextUtils.copyString(value);

                String current = news.getAccession();
                accessionChanged = !current.equals(sub);

                // The registry entry is dropped under the old accession before the value changes.
                // It is registered again under the new one further down.
                if (accessionChanged) {
                    SeriesRegistry.getInstance().unregister(current, news);
                    news.setAccession(sub);
                }

                value = fromDocument.getAttribute("hot");

                if (value == null)
                    sub = "false";
                else
                    sub = TextUtils.copyString(value);

                news.setHot(sub);

                value = fromDocument.getAttribute("temp");

                if (value == null)
                    sub = "false";
                else
                    sub = TextUtils.copyString(value);

                news.setTemp(sub);
            }

            fromDocument = request.getChild(NewsSection.HEADLINE.toString());

            if (fromDocument != null)
                news.setHeadline(TextUtils.copyString(fromDocument.getValue()));

            fromDocument = request.getChild(NewsSection.BODY.toString());

            if (fromDocument != null)
                news.setBody(TextUtils.copyString(fromDocument.getValue()));

            fromDocument = request.getChild(NewsSection.CATEGORIES.toString());

            if (fromDocument != null) {
                NewsCategory b;
                Vector newsNodes;
                boolean newsExists;
                XmlNode n;

                // Category keys are walked from the last one down. Each old key that the
                // categories section no longer lists has the news unlinked, and that category's
                // subscribers are still collected so they receive the update.
                for (int i = keys.size() - 1; i >= 0; i--) {
                    newsExists = false;
                    newsNodes = fromDocument.getChildren();

                    for (int j = 0; j < newsNodes.size(); j++) {
                        n = (XmlNode) newsNodes.elementAt(j);

                        if (((String) keys.get(i))
                                .equals(n.getText()))
                            newsExists = true;
                    }

                    if (!newsExists) {
                        b = (NewsCategory) categories.get(keys.get(i));

                        if (b != null) {
                            b.unlinkId(id);
                            ObjectList list = b.getSubscribers();

                            for (int j = 0; j < list.size(); j++) {
                                Subscriber s = (Subscriber) list.get(j);

                                if (s != null) {
                                    try {
                                        if (subscribers.indexOf(s) < 0)
                                            subscribers.add(s);
                                    } catch (Exception e) {
                                        ErrorReporter.report(e, this.getClass(),
                                                "Server / CVSNewsAPI - addItem");
                                    }
                                }
                            }
                        }
                    }
                }

                newsNodes = fromDocument.getChildren();
                String key;

                for (int i = 0; i < newsNodes.size(); i++) {
                    n = (XmlNode) newsNodes.elementAt(i);
                    key = n.getText();

                    if (key != null) {
                        b = (NewsCategory) categories.get(key);

                        // A category named only by this update is created without subscribers, so
                        // nobody is notified through it.
                        if (b == null) {
                            key = TextUtils.copyString(key);
                            b = new NewsCategory(key);
                            b.addItem(news);
                            categories.put(key, b);
                        } else {
                            // An existing entry with the same id is unlinked before the current
                            // object is added, so the category ends up holding exactly this
                            // instance.
                            b.unlinkId(id);
                            b.addItem(news);
                            ObjectList list = b.getSubscribers();

                            for (int j = 0; j < list.size(); j++) {
                                Subscriber s = (Subscriber) list.get(j);

                                if (s != null) {
                                    try {
                                        if (subscribers.indexOf(s) < 0)
                                            subscribers.add(s);
                                    } catch (Exception e) {
                                        ErrorReporter.report(e, this.getClass(), "Server / CVSNewsAPI - addItem ");
                                    }
                                }
                            }
                        }
                    }
                }

                // Registers the news under its new accession, after the unregister above and after
                // the categories are relinked.
                if (accessionChanged)
                    SeriesRegistry.getInstance().register(news);

                Subscriber s;

                // Subscribers are notified only when the update carries a categories section, and
                // each one only once, even if it listens to several affected categories.
                for (int i = 0; i < subscribers.size(); i++) {
                    s = (Subscriber) subscribers.get(i);

                    if (s != null) {
                        try {
                            s.onDetach(news);
                        } catch (Exception e) {
                            ErrorReporter.report(e, this.getClass(),
                                    "Server / CVSNewsAPI - newsUpdated");
                        }
                    }
                }
            }

            // Without a categories section the news is registered here under its new accession.
            if (accessionChanged && fromDocument == null)
                SeriesRegistry.getInstance().register(news);

            subscribers.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "News - modify news");
        }
    }


    /**
     * Sends removed news Calendar received from Web Server to all listeners
     *
     * @param request Request to remove the news from all lists
     */
    private void deleteNews(XmlNode request) {
        String id = request.getAttribute("id");

        Enumeration enumeration = this.categories.elements();
        NewsCategory b;
        HistoryRequest news;

        // Every category holding the id has it unlinked, and the registry unregister runs once per
        // holding category. The news object itself is not released here.
        while (enumeration.hasMoreElements()) {
            b = (NewsCategory) enumeration.nextElement();
            news = b.findItem(id);

            if (news != null) {
                SeriesRegistry.getInstance().unregister(news.getAccession(), news);
                b.unlinkId(id);
            }
        }
    }


    /**
     * @param id News Calendar ID received from the Web Server
     * @return News object with the passed in ID
     * @see HistoryRequest
     */
    private HistoryRequest findNewsById(String id) {
        Enumeration categories = this.categories.elements();
        HistoryRequest result = null;

        // Returns the first category's match; enumeration order of a Hashtable is not defined.
        while (categories.hasMoreElements()) {
            result = ((NewsCategory) categories.nextElement()).findItem(id);

            if (result != null)
                break;
        }

        return result;
    }


    /**
     * removes the passed in subscriber from the passed in search groups;
     * search groups left without subscribers are removed together with the
     * news that no other category holds
     *
     * @param subscriber the object subscribed to the news provider
     * @param keys the categories that the News will be filtered with
     */
    public void unsubscribeSearch(Subscriber subscriber, Vector keys) {
        try {
            String key;
            NewsCategory listener;

            for (int i = 0; i < keys.size(); i++) {
                key = (String) keys.elementAt(i);

                if (key != null) {
                    listener = (NewsCategory) categories.get(key);

                    if (listener != null)
                        listener.removeSubscriber(subscriber);
                }
            }

            ObjectList removeCategories = new ObjectList();

            Enumeration enu = categories.elements();
            NewsCategory b;
            HistoryRequest news;
            ObjectList list;

            synchronized (lock) {
                while (enu.hasMoreElements()) {
                    b = (NewsCategory) enu.nextElement();

                    // Only search groups without subscribers are dropped here, mirroring
                    // unsubscribeCategory for ordinary categories.
                    if (b.getSubscribers().size() == 0
                        && b instanceof SearchGroup) {
                        removeCategories.add(b.getName());
                        // The group leaves the map first, so its own key is never counted as
                        // another holder of its news.
                        categories.remove(b.getName());
                        list = b.getItems();

                        for (int i = 0; i < list.size(); i++) {
                            news = (HistoryRequest) list.get(i);

                            if (news != null) {
                                ObjectList keys2 = news.getKeys();
                                boolean exist = false;

                                for (int j = 0; j < keys2.size(); j++) {
                                    key = (String) keys2.get(j);

                                    if (key != null && categories.get(key) != null) {
                                        exist = true;
                                        break;
                                    }
                                }

                                if (!exist)
                                    news.release();
                            }
                        }

                        b.clear();
                    }
                }
            }

            if (removeCategories.size() > 0)
                sendRemoveSearch(removeCategories);

            removeCategories.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "remove listener");
        }
    }


    /**
     * send the XML request that will remove the search subscription on the server
     *
     * @param categories Category names vector
     */
    void sendRemoveSearch(ObjectList categories) {
        XmlNode node = new XmlNode("removeSearch");
        XmlNode c;
        String category;

        for (int i = 0; i < categories.size(); i++) {
            category = (String) categories.get(i);

            if (category != null) {
                c = new XmlNode("c");
                c.setText(category);
                node.addChild(c);
            }
        }

        ServerAPI api = ServerAPI.getInstance();
        api.sendMessage(api.parseQuote(node));
    }


    /**
     * Refreshes all news held by the categories
     */
    final void refreshNews() {
        ObjectList items;

        // The values are copied to an array first, so categories added or removed during the
        // refresh do not affect this walk.
        Object[] c = categories.values()
                               .toArray();

        for (int i = 0; i < c.length; i++) {
            items = ((NewsCategory) c[i]).getItems();

            for (int j = 0; j < items.size(); j++) {
                HistoryRequest news = (HistoryRequest) items.get(j);

                if (news != null)
                    news.refresh();
            }
        }
    }


    /**
     * Request all news calendars for passed categories vector
     *
     * @param categories the categories to request the news for
     * @return XML Request containing all current news calendars for
     * the passed categories
     */
    XmlNode requestNews(ObjectList categories) {
        XmlNode request = new XmlNode("addNews");

        NewsCategory category;
        XmlNode c;

        for (int i = 0; i < categories.size(); i++) {
            category = (NewsCategory) categories.get(i);

            if (category != null) {
                c = new XmlNode("c");

                // A search group is sent as an empty c element, without its name.
                if (!(category instanceof SearchGroup))
                    c.setText(category.getName());

                request.addChild(c);
            }
        }

        Options o = new Options();
        o.debug = true;

        ServerAPI api = ServerAPI.getInstance();
        request = api.requestQuoteWith(api.getName(), api.parseQuote(request), o);

        // Only the first child of a successful, non-empty response is returned; anything else
        // yields null.
        if (api.isQuoteValid(request) && request.getChildCount() > 0)
            return (XmlNode) request.getChildren()
                                    .firstElement();

        return null;
    }


    /**
     * send the XML request that will remove the subscription on the server
     *
     * @param categories Category names vector
     */
    void sendRemoveNews(ObjectList categories) {
        XmlNode node = new XmlNode("removeNews");
        XmlNode c;
        String category;

        for (int i = 0; i < categories.size(); i++) {
            category = (String) categories.get(i);

            if (category != null) {
                c = new XmlNode("c");
                c.setText(category);
                node.addChild(c);
            }
        }

        ServerAPI api = ServerAPI.getInstance();
        api.sendMessage(api.parseQuote(node));
    }


    /**
     * This method sends a request for a certain news id
     *
     * @param id News Item ID for which we need the data
     * @return the news-message node of the response, or null
     */
    XmlNode requestNewsById(String id) {
        XmlNode node = new XmlNode("news");
        node.setAttribute("id", id);

        ServerAPI api = ServerAPI.getInstance();
        // Unlike requestNews, this goes through sendMessage, and it returns only the news-message
        // child of a successful response.
        node = api.sendMessage(api.parseQuote(node));

        if (api.isQuoteValid(node))
            return node.getChild("news-message");

        return null;
    }


    /**
     * Refresh news lables when time callback is called
     */
    @Override
    public void execute() {
        refreshNews();
    }


    /**
     * Dispatch different types of News Calendar events
     *
     * @param node XML Event containing the news events
     */
    private void dispatchNewsEvents(XmlNode node) {
        XmlNode n;
        Vector nodes = node.getChildren();

        // Only NEWS_MODIFY and NEWS_DELETE children are handled; any other code is ignored.
        for (int i = 0; i < nodes.size(); i++) {
            n = (XmlNode) nodes.elementAt(i);

            if (n.getCode()
                 .equals(NewsAction.NEWS_MODIFY.toString())) {
                modifyNews(n);
            } else if (n.getCode()
                        .equals(NewsAction.NEWS_DELETE.toString())) {
                deleteNews(n);
            }
        }
    }

}
