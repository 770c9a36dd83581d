/*
 * Derives a top-of-book quote from up to two depth books at once. setSources swaps the observed
 * books, registers this node as their listener and replays each book's current state through
 * onBookChanged. Each book change merges the best levels of both books into bid and ask price,
 * size and timestamp fields. notifyListeners then passes the accumulated change set to data-set
 * listeners and clears it. release detaches from both books before dropping its listeners.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;

class QuoteBookNode extends QuoteBase implements ObservableDataSet, CVS.dom.DomBookListener {
    private ObjectList listeners = new ObjectList(1);
    /**
     * The two observed books. Either may be null, and both are merged on every update, whichever
     * of them fired it.
     */
    private CVS.dom.DomBook first, second = null;

    public QuoteBookNode(Contract contract, DataSource2 source) {
        super(contract, source);
        first = null;
    }

    /**
     * The copy starts with no books attached and receives no updates until setSources is called.
     */
    public QuoteBookNode(QuoteBookNode source) {
        super(source);
        first = null;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // Detaching the books first stops them calling back into a node that is being released.
        setSources((CVS.dom.DomBook) null, (CVS.dom.DomBook) null);
        listeners.release();
        super.release();
    }

    @Override
    public Object clone() {
        return new QuoteBookNode(this);
    }

    @Override
    public void addListener(DataSetListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DataSetListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Sends nothing when no field changed; otherwise clears the changes only after all listeners
     * have run.
     */
    private void notifyListeners() {
        DataSetFields change = getChange();
        if (change.getFieldCount() <= 0) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            DataSetListener listener = (DataSetListener) listeners.get(i);
            listener.onDataSetUpdated(this, change);
        }

        clearChanges();
    }

    /**
     * Order matters here. Listeners are removed from the old books before the fields change, then
     * added to the new ones. Each new book's current bids and offers are replayed so the node
     * reflects them at once. Pending changes are cleared first, so a replay reports only values
     * from the new books.
     */
    void setSources(CVS.dom.DomBook newFirst, CVS.dom.DomBook newSecond) {
        clearChanges();

        if (first != null) {
            first.removeListener(this);
        }

        if (second != null) {
            second.removeListener(this);
        }

        first = newFirst;
        second = newSecond;

        if (first != null) {
            first.addListener(this);
            onBookChanged(first, first.getChange(), first.bids(), first.offers());
        }

        if (second != null) {
            second.addListener(this);
            onBookChanged(second, second.getChange(), second.bids(), second.offers());
        }
    }

    @Override
    public void onBookChanged(CVS.dom.DomBook source, DataSetFields event, CVS.dom.DomSide bids, CVS.dom.DomSide offers) {
        // Scans the changed book's bid side for the first level whose quantity is zero, skipping
        // non-zero levels. Whether such a level exists on a side decides only whether that side is
        // recomputed below.
        CVS.dom.DomLevel level, bidLevel = null;
        if (bids != null) {
            for (int i = 0; i < bids.size(); i++) {
                level = bids.levelAt(i);

                if (level.quantity() != 0) {
                    continue;
                }

                bidLevel = level;
                break;
            }
        }

        CVS.dom.DomLevel askLevel = null;
        if (offers != null) {
            for (int i = 0; i < offers.size(); i++) {
                level = offers.levelAt(i);

                if (level.quantity() != 0) {
                    continue;
                }

                askLevel = level;
                break;
            }
        }

        // With no such level on either side, no field is set and listeners are not called.
        if (bidLevel == null && askLevel == null) {
            return;
        }

        // Change sets of both books, read below for the bid and ask timestamps.
        DataSetFields changes1 = first == null ? null : first.getChange(),
                changes2 = second == null ? null : second.getChange();
        CVS.dom.DomQuoteMode mode = source.mode();
        double bid, ask;
        long qty;
        long timestamp;

        if (bidLevel != null) {
            CVS.dom.DomSide bids1 = first == null ? null : first.bids(),
                    bids2 = second == null ? null : second.bids();
            CVS.dom.DomLevel bestBid1 = bids1 == null ? null : bids1.levelAt(0);
            CVS.dom.DomLevel bestBid2 = bids2 == null ? null : bids2.levelAt(0);

            bid = Double.NaN;
            qty = 0;
            timestamp = 0;

            // The best bid is the higher of the two books' first-level prices; on a tie, the
            // timestamp() values of both levels are added as the size. For example, 100.50 vs
            // 100.25 gives compare > 0, so the first book's price and value are used; 100.50 vs
            // 100.50 gives 100.50 with both values summed. With one book, only its level is used;
            // with neither, the bid is NaN and the size 0.
            if (bestBid1 != null && bestBid2 != null) {
                int code = Double.compare(bestBid1.price(), bestBid2.price());
                if (code == 0) {
                    bid = bestBid1.price();
                    qty = bestBid1.timestamp() + bestBid2.timestamp();
                } else if (code < 0) {
                    bid = bestBid2.price();
                    qty = bestBid2.timestamp();
                } else {
                    bid = bestBid1.price();
                    qty = bestBid1.timestamp();
                }
            } else if (bestBid2 != null) {
                bid = bestBid2.price();
                qty = bestBid2.timestamp();
            } else if (bestBid1 != null) {
                bid = bestBid1.price();
                qty = bestBid1.timestamp();
            }

            setPrice("bd", bid);
            setLong("bdsz", qty);

            // Implied mode stores the first book's value and outright mode the second's; in any
            // other mode neither is written.
            if (mode == CVS.dom.DomQuoteMode.IMPLIED && bestBid1 != null) {
                setLong("imbdsz", bestBid1.timestamp());
            }

            if (mode == CVS.dom.DomQuoteMode.OUTRIGHT && bestBid2 != null) {
                setLong("outbdsz", bestBid2.timestamp());
            }

            // The bid time is the later bdts stamp of the two change sets. If only one stamp is
            // present it is used; otherwise the event's ts, and otherwise 0.
            NamedTimestamp stamp1 = changes1 == null ? null : changes1.getStringField("bdts");
            NamedTimestamp stamp2 = changes2 == null ? null : changes2.getStringField("bdts");

            if (stamp1 != null && stamp2 != null) {
                timestamp = Math.max(stamp1.getTimestamp(), stamp2.getTimestamp());
            } else if (stamp1 != null) {
                timestamp = stamp1.getTimestamp();
            } else if (stamp2 != null) {
                timestamp = stamp2.getTimestamp();
            } else {
                NamedTimestamp updated = event == null ? null : event.getStringField("ts");

                timestamp = updated == null ? 0 : updated.getTimestamp();
            }

            setTimestamp("bdts", timestamp);
        }

        if (askLevel != null) {
            CVS.dom.DomSide offers1 = first == null ? null : first.offers(),
                    offers2 = second == null ? null : second.offers();
            CVS.dom.DomLevel bestOffer1 = offers1 == null ? null : offers1.levelAt(0);
            CVS.dom.DomLevel bestOffer2 = offers2 == null ? null : offers2.levelAt(0);

            ask = Double.NaN;
            qty = 0;
            timestamp = 0;

            // For offers the lower price wins. For example, 99.75 vs 100.00 gives compare < 0, so
            // the first book's price is kept. Ties add both books' values, as for bids.
            if (bestOffer1 != null && bestOffer2 != null) {
                int code = Double.compare(bestOffer1.price(), bestOffer2.price());
                if (code == 0) {
                    ask = bestOffer1.price();
                    qty = bestOffer1.timestamp() + bestOffer2.timestamp();
                } else if (code > 0) {
                    ask = bestOffer2.price();
                    qty = bestOffer2.timestamp();
                } else {
                    ask = bestOffer1.price();
                    qty = bestOffer1.timestamp();
                }
            } else if (bestOffer2 != null) {
                ask = bestOffer2.price();
                qty = bestOffer2.timestamp();
            } else if (bestOffer1 != null) {
                ask = bestOffer1.price();
                qty = bestOffer1.timestamp();
            }

            setPrice("ak", ask);
            setLong("aksz", qty);

            if (mode == CVS.dom.DomQuoteMode.IMPLIED && bestOffer1 != null) {
                setLong("imaksz", bestOffer1.timestamp());
            }

            if (mode == CVS.dom.DomQuoteMode.OUTRIGHT && bestOffer2 != null) {
                setLong("outaksz", bestOffer2.timestamp());
            }

            // Same timestamp choice as for bids, using the akts stamps.
            NamedTimestamp stamp1 = changes1 == null ? null : changes1.getStringField("akts");
            NamedTimestamp stamp2 = changes2 == null ? null : changes2.getStringField("akts");

            if (stamp1 != null && stamp2 != null) {
                timestamp = Math.max(stamp1.getTimestamp(), stamp2.getTimestamp());
            } else if (stamp1 != null) {
                timestamp = stamp1.getTimestamp();
            } else if (stamp2 != null) {
                timestamp = stamp2.getTimestamp();
            } else {
                NamedTimestamp updated = event == null ? null : event.getStringField("ts");

                timestamp = updated == null ? 0 : updated.getTimestamp();
            }

            setTimestamp("akts", timestamp);
        }

        // Runs once after both sides, so a single notification carries bid and ask changes
        // together.
        notifyListeners();
    }

    @Override
    public boolean checkFormatChanged() {
        return false;
    }
}
