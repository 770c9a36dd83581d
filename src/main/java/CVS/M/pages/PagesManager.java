package CVS.M.pages;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.r.order.Security;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.MessageHtmlFormatter;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Pages manager - manages a multi page view of messages:
 * - page count, current page and the page cache
 * - sorting, copying to clipboard and the popup menu
 */
class PagesManager extends LifecycleObject {
    // first page index
    private final int firstPage = 1;

    // page count
    private final int pageCount;

    // number of items per page in this list
    private final int pageSize;

    // all the messages for the whole list range
    OrderList messages;

    // size of the messages list
    int messageCount;

    // current page
    private int currentPage;

    // specialized list that supports marking individual entries
    private ItemList list;

    // cached pages
    private HashMap pageCache;

    // dialog name (used for logging)
    String dialogName;

    // sorting mode
    SortOrder2 mode = SortOrder2.defaultOrder();

    // popup menu
    private JPopupMenu popupMenu ;

    /**
     * Constructor
     *
     * @param messages source messages
     */
    PagesManager(String dialogName, OrderList messages, boolean interactive ) {
        super();
        this.dialogName = dialogName;
        if (messages == null || messages.size() == 0) {
            System.err.println("null or empty messages set in class PagesManager for dialog [" + dialogName + "]");
        }
        this.messages = messages;

        // Zero for both a null and an empty list. The warning above is only printed; construction
        // goes on with no pages.
        this.messageCount = (messages == null) ? 0 : messages.size();

        // if we have data
        if (messageCount > 0) {

            int pagesCount = 0;

            int onAll = messageCount;
            int onPage = 10;

            // More than 10 messages are split into pages of 10. For example, 25 messages give 25 /
            // 10 = 2 full pages plus 1 for the remainder of 5, so 3 pages. Ten or fewer messages
            // make a single page holding all of them.
            if (onAll > onPage) {
                pageSize = onPage;
                pagesCount = onAll / onPage;
                if (onAll % onPage != 0) pagesCount = pagesCount + 1;
            } else {
                // if one page (non paged) than page size is entire data, not the page size
                pagesCount = 1;
                pageSize = messageCount;
            }

            pageCount = pagesCount;
        } else {
            // no messges -> no pages!
            pageSize = 0;
            pageCount = 0;
        }


        // Keys are zero-based page indexes (page - 1), so there are at most pageCount entries.
        pageCache = new HashMap( pageCount );


        list = new ItemList( null, interactive  );

        // 	prepare the pupupmenu
		popupMenu = new JPopupMenu();

		// One listener serves all three items; each item's action command is the matching
		// CopyMode's toString.
		CopyActionListener action = new CopyActionListener(this);

		Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		JMenuItem item1 = new JMenuItem(CopyMode.SELECTED.getLocalizedLabel());
		item1.setActionCommand(CopyMode.SELECTED.toString());
		item1.addActionListener(action);
		item1.setFont(labelFont);

		JMenuItem item2 = new JMenuItem(CopyMode.PAGE.getLocalizedLabel());
		item2.setActionCommand(CopyMode.PAGE.toString());
		item2.addActionListener(action);
		item2.setFont(labelFont);

		JMenuItem item3 = new JMenuItem(CopyMode.ALL.getLocalizedLabel());
		item3.setActionCommand(CopyMode.ALL.toString());
		item3.addActionListener(action);
		item3.setFont(labelFont);

		popupMenu.add(item1);
		popupMenu.add(item2);
		popupMenu.add(item3);

		list.setComponentPopupMenu(popupMenu);

        // add the key listener
		this.list.addKeyListener(new PageKeyAdapter(this));
    }

    /**
     * Release order does not matter, as each step only drops its own reference. After release,
     * getCachedPage returns null and acknowledge does nothing.
     */
    @Override
    public void release() {
        if (list != null) {
            list.dispose();
            list = null;
        }

        if (messages != null) {
            messages.release();
            messages = null;
        }

        if (pageCache != null) {
            pageCache.clear();
            pageCache = null;
        }

        if (sortComparator != null) {
        	sortComparator = null;
        }

        if (altComparator != null) {
        	altComparator = null;
        }

        super.release();
    }

    ItemList getList() {
        return this.list;
    }

    /**
     * @return first page index
     */
    int getFirstPage() {
        // Pages are one-based, matching the firstPage field.
        return 1;
    }

    /**
     * @return page count
     */
    int getPageCount() {
        return pageCount;
    }


    /**
     * The page is one-based but stored under page - 1. Returns null for a page not built yet,
     * after clearCache, or after release.
     */
    ListItem[] getCachedPage(int page) {
        if (pageCache != null) {
            return (ListItem[]) pageCache.get(page - 1);
        }
        return null;
    }

    /**
     * Clear the cached lines
     */
    void clearCache() {
        pageCache.clear();
    }


    private TimeFillComparator altComparator = null;
    private AccountFillComparator sortComparator = null;

    /**
     * Display the given page, building and caching it if needed
     * @param pageToShow the page to show
     */
    void showPage(int pageToShow) {
        // Clamp the request into 1..pageCount. With 3 pages, showPage(0) shows page 1 and
        // showPage(5) shows page 3.
        if (pageToShow < 1) {
            pageToShow = 1;
        }

        if (pageToShow > pageCount) {
            pageToShow = pageCount;
        }

        // Set before building, so currentPage holds the requested page even if building fails
        // below.
        currentPage = pageToShow;

        try {
            // Get the saved cached page
            ListItem[] pageContent = getCachedPage(pageToShow);
            if (pageContent == null) {
                OrderList temp = new OrderList();

                OrderList timeSortedMessages = this.messages;

				// Time and account modes sort a copy of all messages through a TreeSet. Messages
				// the comparator ranks as equal are kept only once. Any other mode uses the
				// messages in stored order.
				if (SortOrder2.timeAscending == this.mode || SortOrder2.timeDescending == this.mode) {
                    if (altComparator == null) {
                        altComparator = new TimeFillComparator(this);
                    }

					// The comparator is created once and reused across pages; release drops it.
					TreeSet sortedRawMessages = new TreeSet(altComparator);

                    // fill the tree
                    for (int i = 0; i < this.messages.size(); i++) {
						sortedRawMessages.add(this.messages.get(i));
					}

					timeSortedMessages = new OrderList();

                    for (PositionWrapper obj : ((TreeSet<PositionWrapper>) sortedRawMessages)) {
						timeSortedMessages.add(obj);
					}
				} else if (SortOrder2.accountAscending == this.mode || SortOrder2.accountDescending == this.mode) {
                    if (sortComparator == null) {
                        sortComparator = new AccountFillComparator(this);
                    }

                    TreeSet sortedRawMessages = new TreeSet(sortComparator);

                    // fill the tree
                    for (int i = 0; i < this.messages.size(); i++) {
						sortedRawMessages.add(this.messages.get(i));
					}

					timeSortedMessages = new OrderList();

                    for (PositionWrapper obj : ((TreeSet<PositionWrapper>) sortedRawMessages)) {
						timeSortedMessages.add(obj);
					}
				}

                // put messages belonging to this page in the order list inside the list
				for (int i = (pageToShow - 1) * pageSize; i < pageToShow * pageSize; i++) {
                    temp.add(timeSortedMessages.get(i));
                }


                // Assemble the page
                this.list.setItems(temp, 1 + (pageToShow - 1) * pageSize);

                // get the page created
                pageContent = this.list.getEntries();

				// add it to the pagecache
                pageCache.put(pageToShow - 1, pageContent);
            } else {
				// A cached page reuses its entry objects, so the selection is cleared before they
				// are shown again.
				list.clearSelection();
                // just set the entries
                list.setEntries(pageContent);
            }

        } catch (Throwable t) {
            // Any failure is reported with the page and dialog name and is not rethrown.
            ErrorReporter.report(t, getClass(), "Exception building list for page: " + pageToShow + " in dialog[" + dialogName + "]");
        }
    }

    /**
     * Acknowledge all messages
     * @param windowIndex user window index
     * @param userAction ok or cancel
     */
    void acknowledge(int windowIndex, String userAction) {
        // Nothing is logged for a null or empty list. The count is taken now, and the log line is
        // written later on a worker thread.
        if (messages!= null && messages.size() > 0) {
            int messageCount2 = messages.size();

            // Acknowledge  thread
            AcknowledgeThread ack = new AcknowledgeThread(this, "Acknowledge popunder messages", windowIndex, messageCount2, userAction);
            ack.start();
        }
    }

	/**
	 * Only messages selected on pages that were built and cached are marked. Nothing starts when
	 * none are selected.
	 */
	void markSelectedAsReported() {
        OrderList selectedFills = getSelectedMessages();
        if (selectedFills!= null && selectedFills.size() > 0) {
            MarkFillsReportedTask markFillsReportedTask = new MarkFillsReportedTask(this, "Mark Fills As reported", selectedFills);
            markFillsReportedTask.start();
        }
    }

    /**
     * Get the selected messages from the list
     * @return the selected messages in an OrderList
     */
    OrderList getSelectedMessages() {
        // Only the first failure is reported. The remaining pages are still scanned, so the result
        // may be partial.
        Throwable causeEx = null;
        OrderList result = new OrderList();
        ListItem[] page;
        for (int i = this.getFirstPage(); i <= getPageCount(); i++) {
            try {
                page = getCachedPage(i);
                if (page != null) {
                    for (ListItem listItem : page) {
                        if (listItem.isSelected()) {
                            result.add(listItem.getFile());
                        }
                    }
                }
            } catch (Throwable t) {
                if (causeEx == null) {
                    causeEx = t;
                    ErrorReporter.report(causeEx, PagesManager.class, "Exception getting the selected itmes in dialog [" + dialogName + "]");
                }
            }
        }
        return result;
    }

    void setMode(SortOrder2 mode) {
    	if (this.mode == mode) {
    		return;
    	}

    	// A null mode means the default order.
    	if (mode == null) {
    		mode = SortOrder2.defaultOrder();
    	};

    	// Checked again because null may map to the mode already in use.
    	if (this.mode == mode) {
    		return;
    	}

    	this.mode = mode;
        // Cached pages were built in the old order. The caller must show a page again to see the
        // new order.
        this.clearCache();
    }

    /**
	 * Copy entries to clipboard
	 *
     * @param copyMode which entries to copy
	 */
	public void copyToClipboard(CopyMode copyMode) {
		// Every row has these three columns: timestamp, account prefix (empty when there is no
		// security) and the message with each <br/> replaced by a space. Messages that format to
		// null or empty are skipped.
		ArrayList headers = new ArrayList(3);
		headers.add("Timestamp");
		headers.add("Account");
		headers.add("Message");

		ArrayList rawData = new ArrayList();

		// SELECTED and PAGE read only the entries of the page on screen; ALL reads every message.
		// Each row that fails is reported and skipped, and the copy goes on.
		switch (copyMode) {
			case SELECTED: {
				ListItem[] entries = list.getEntries();
				if (entries == null) {
					return;
				}

				// With nothing selected, the clipboard is left untouched.
				int[] selectedIndices = list.getSelectedIndices();
				if (selectedIndices == null || selectedIndices.length == 0) {
					return;
				}

				ListItem entry;
				PositionWrapper pw;
				String message2;
				int i2, i;
				for (i2 = 0; i2 < selectedIndices.length; i2++) {
					try {
						i = selectedIndices[i2];

						// Selected indexes beyond the current entries are ignored.
						if (i < entries.length) {
							entry = entries[i];

							if( entry != null ) {
								pw = entry.getFile();
								if( pw != null ) {
									// format and adjust message
									message2 = MessageHtmlFormatter.format(pw);

									if (message2 == null || message2.length() == 0) {
										continue;
									}

									message2 = message2.replaceAll("<br/>", " ");

									// Make the rawRow
									ArrayList rawRow = new ArrayList();
									// add the fill_date
									rawRow.add("" + new DateTime(pw.getTimestamp()));

									// add account
									// security may be null - not every message belongs to an account
									Security sec = pw.getOrder();

									if( sec == null ) {
										rawRow.add( "" );
									} else {
										rawRow.add(OrderEntryUtilities.describeOrder(sec));
									}

									// add the message
									rawRow.add(message2);

									rawData.add(rawRow);
								}
							}
						}
					} catch (Throwable t){
						ErrorReporter.report(t, getClass(), "exception copying to clipboard Selected messages");
					}
				}

				break;
			}
			case PAGE: {
				ListItem[] entries = list.getEntries();
				if (entries == null) {
					return;
				}

				ListItem entry;
				PositionWrapper pw;
				String message2;
				for (int i = 0; i < entries.length; i++) {
					try {
						entry = entries[i];

						if( entry != null ) {
							pw = entry.getFile();
							if( pw != null ) {
								// format and adjust message
								message2 = MessageHtmlFormatter.format(pw);

								if (message2 == null || message2.length() == 0) {
									continue;
								}

								message2 = message2.replaceAll("<br/>", " ");

								// Make the rawRow
								ArrayList rawRow = new ArrayList();
								// add the fill_date
								long ts = pw.getTimestamp();
								rawRow.add("" + new DateTime(ts));

								// add account
								// security may be null - not every message belongs to an account
								Security sec = pw.getOrder();

								if( sec == null ) {
									rawRow.add( "" );
								} else {
									rawRow.add(OrderEntryUtilities.describeOrder(sec));
								}

								// add the message
								rawRow.add(message2);

								rawData.add(rawRow);
							}
						}
					} catch (Throwable t) {
						ErrorReporter.report(t, getClass(), "exception copying to clipboard current Page");
					}
				}
				break;
			}
			case ALL: {
				PositionWrapper pw;
				String message2;
				for (int i = 0; i < messages.size(); i++) {
					try {
						pw = messages.get(i);

						if( pw != null ) {
							// format and adjust message
							message2 = MessageHtmlFormatter.format(pw);

							if (message2 == null || message2.length() == 0) {
								continue;
							}

							message2 = message2.replaceAll("<br/>", " ");

							// Make the rawRow
							ArrayList rawRow = new ArrayList();
							// add the fill_date
							long ts = pw.getTimestamp();
							rawRow.add("" + new DateTime(ts));

							// add account
							// security may be null - not every message belongs to an account
							final String accountPrefix;
							Security sec = pw.getOrder();

							if( sec == null ) {
								accountPrefix = "";
							} else {
								accountPrefix = OrderEntryUtilities.describeOrder(sec);
							}
							rawRow.add(accountPrefix);

							// add the message
							rawRow.add(message2);

							rawData.add(rawRow);
						}
					} catch (Throwable t) {
						ErrorReporter.report(t, getClass(), "exception copying to clipboard All messages");
					}
				}
				break;
			}
			default:
				break;
		}

		// Reached even when no rows were collected, in which case only the headers are copied.
		OrderClipboard oc = new OrderClipboard(headers, rawData);

		oc.copyToClipboard();

		oc.release();
	}

	/**
	 * Updates the fonts of the popup menu and of the list
	 * @param newFont New font
	 */
	public void updateFont(Font newFont) {
		// Menu items get the given font as is; the list entries get its bold form. Failures are
		// reported, not rethrown.
		try {
			// Show the list entries as bold
			Font boldFont = FontFactory.deriveFontByStyle( newFont, FontStyle.STYLE_BOLD);

			// change the popmenu font
			Component[] menuItems = popupMenu.getComponents();
			for( Component item: menuItems ) {
				item.setFont(newFont);
			}

			// set the new font fo the list
			if( getList() != null ) {
				getList().setFont(boldFont);
			}
		} catch( Throwable t ) {
			ErrorReporter.report(t, getClass(), "PagesManager - update font");
		}
	}
}
