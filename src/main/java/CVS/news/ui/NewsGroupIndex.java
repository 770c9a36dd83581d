package CVS.news.ui;

import CVS.collections.ObjectList;
import CVS.quotes.AbstractDataset;
import CVS.util.Sorter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

/**
* Map of news items grouped by news group(category)
*/
class NewsGroupIndex {

	private Hashtable groupsByName; //map<String groupName, NewsGroup2>
	private ObjectList allArticles;

	/**
	 * @param ctrl -
	 * @param items list of news article
	 */
	public NewsGroupIndex(final NewsSearchPanel2 ctrl, Vector items) {
		// The controller must be non-null but is not kept.
		Objects.requireNonNull(ctrl);
		groupsByName = new Hashtable();
		allArticles = new ObjectList();
		// Every element must be an AbstractDataset, or the cast throws.
		for (int i = 0; i < items.size(); i++)
			indexArticle((AbstractDataset) items.elementAt(i));
		rebuildAll();
	}

	/**
	 * Group an article
	 * @param index - article
	 */
	private void indexArticle(AbstractDataset index) {
		// An article is indexed under each of its category names. A group is created the first
		// time its name is seen.
		ObjectList cats = index.getItems();
		for (int i = 0; i < cats.size(); i++) {
			String catName = (String) cats.get(i);
			NewsGroup2 ng = (NewsGroup2) groupsByName.get(catName);
			if (ng == null) {
				ng = new NewsGroup2(catName, NewsGroup.Category, catName);
				groupsByName.put(catName, ng);
			}
			// containsItem keeps an article from being added twice to the same group.
			if (ng != null && !ng.containsItem(index))
				ng.addItem(index);
		}
	}

	/**
	 * Cleanup
	 */
	public void clear() {
		allArticles.release();
		Vector cats = new Vector(groupsByName.size());
		Enumeration enumer = groupsByName.keys();
		while (enumer.hasMoreElements()) {
			String catName = (String) enumer.nextElement();
			cats.addElement(catName);
		}
		groupsByName.clear();
	}

	/**
	 * @return Enumeration of News group names, sorted alphabetically
	 */
	public Enumeration getGroupNames() {
		// A sorted snapshot: later index changes do not affect an enumeration already returned.
		Vector cats = new Vector();
		Enumeration enumer = groupsByName.keys();
		while (enumer.hasMoreElements()) {
			String catName = (String) enumer.nextElement();
			cats.addElement(catName);
		}
		Sorter.sort(cats);
		return cats.elements();
	}

	/**
	 * @param groupName
	 * @return Iterator for all article in a news group
	 */
	public Iterator getArticles(String groupName) {
		NewsGroup2 ng = (NewsGroup2) groupsByName.get(groupName);
		// An unknown group gives an empty iterator, never null.
		if (ng == null) return (new Vector(0)).iterator();
		return ng.itemIterator();
	}

	/**
	 * Rebuild the set of <b>all </b> articles, from the distinct categories
	 */
	private synchronized void rebuildAll() {
		allArticles.removeRange(0, allArticles.size());
		Enumeration enumer = groupsByName.elements();
		while (enumer.hasMoreElements()) {
			NewsGroup2 ng = (NewsGroup2) enumer.nextElement();
			Iterator i = ng.itemIterator();
			while (i.hasNext()) {
				AbstractDataset article = (AbstractDataset) i.next();
				// An article found in several groups is stored once.
				if (allArticles.indexOfEqual(article) < 0)
					allArticles.add(article);
			}
		}
	}

}
