/*
 * Routes order entry items to one ContractBook per contract, creating the book on first use and
 * finding it again through a map from contract key to its index in the book list. The list and the
 * map are changed only while holding the lock on the book list, so they stay in step.
 */
package CVS.orderentry2;

import CVS.collections.ObjectIntMap;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;

class ContractRouter extends CVS.LifecycleObject {
	private ObjectList books;
	private ObjectIntMap bookIndex;

	public ContractRouter() {
		books = new ObjectList();
		bookIndex = new ObjectIntMap();
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		clearBooks();
		synchronized (books) {
			books.release();
			bookIndex.release();
		}
		super.release();
	}

	public void dispatch(OrderEntryItem item) {
		ContractBook book = getBook(item.getOrder().getContract());
		if (book != null) {
			book.add(item);
		}
	}

	private ContractBook getBook(MessageView contract) {
		ContractBook book = null;
		// A null contract uses the key "NULL"; every other contract is keyed by its string form,
		// so contracts with equal strings share one book.
		String key = (contract == null) ? "NULL" : contract.toString();
		int index;
		synchronized (books) {
			index = bookIndex.get(key);
			if (index < 0) {
				book = new ContractBook(this, contract);
				books.add(book);
				int newIndex = books.size() - 1;
				bookIndex.put(key, newIndex);
			} else {
				book = (ContractBook) books.get(index);
			}
		}
		return book;
	}

	// -----------------------------------------------------------
	// Clear all
	// -----------------------------------------------------------
	public void clearBooks() {
		synchronized (books) {
			for (ContractBook book : (Iterable<ContractBook>) books) {
				book.clear();
			}
			books.clear();
			bookIndex.clear();
		}
	}

	public ObjectListView getBooks() {
		return this.books.getView();
	}

}
