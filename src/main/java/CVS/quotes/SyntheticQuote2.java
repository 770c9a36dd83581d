/*
 * Mirrors an underlying ChartStudyBase quote into a quote for another contract. Construction adds
 * the fields the underlying has and this quote lacks, registers as the underlying's listener and
 * copies its values. Each underlying event goes to the watcher's settings object when a
 * SyncSession watcher exists. Otherwise, while not released and only for events from the stored
 * underlying, values or state are copied and the matching notification is re-sent to this quote's
 * listeners. Level, validity, book and reload status come from the underlying when one is set.
 * copy builds a new synthetic over a copy of the underlying.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.util.Iterator;
import java.util.Set;

/**
 * Synthetical quote type.
 */
abstract class SyntheticQuote2 extends ChartStudyBase implements SyntheticQuoteListener {
   /**
    * Set by the constructor and cleared by release. While it is null, the overridden getters fall
    * back to the base class, and isReloaded gives false.
    */
   private ChartStudyBase underlying;

   /**
    * Creates synthetical quote for specified instrument.
    * 
    * @param instrument instrument.
    * @param x          observable quote on which synthetical quotes update.
    */
   SyntheticQuote2(Contract instrument, ChartStudyBase x) {
      super(instrument);
      underlying = x;
      // Runs before copyFrom, so every field name of the underlying already exists here when
      // values are copied.
      defineMissingFields(x);
      try {
         // If this or either call after it throws, the later steps are skipped and only reported.
         // The quote may then be left unregistered on x or without copied values.
         Contract c = x.getUnderlying();
         c.setPriceValue(c.getPriceSymbol(), c.getTickSize());
         x.addListener(this);
         copyFrom(x);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "INS - create synthetical quote");
      }
   }

   /**
    * Defines the lacking fields.
    * 
    * @param x field source.
    */
   private void defineMissingFields(ChartStudyBase x) {
      if (x == null) {
         return;
      }
      try {
         Set<String> names = x.fieldNames();
         String name;
         for (Iterator<String> i = names.iterator(); i.hasNext();) {
            name = i.next();
            // Existing fields keep their current kind. Only names missing here are added, for each
            // of the five name kinds.
            if (getField(name) == null) {
               addField(name);
            }
         }
         names = x.timestampNames();
         for (Iterator<String> i = names.iterator(); i.hasNext();) {
            name = i.next();
            if (getTimestampField(name) == null) {
               addTimestamp(name);
            }
         }
         names = x.sizeNames();
         for (Iterator<String> i = names.iterator(); i.hasNext();) {
            name = i.next();
            if (getSize(name) == null) {
               // The kind of size added follows the underlying's cell: a WholeNumberCell gets
               // addSize, and any other cell gets addSizeValue.
               if (x.getSize(name) instanceof WholeNumberCell) {
                  addSize(name);
               } else {
                  addSizeValue(name);
               }
            }
         }
         names = x.dateNames();
         for (Iterator<String> i = names.iterator(); i.hasNext();) {
            name = i.next();
            if (getDateField(name) == null) {
               addDate(name);
            }
         }
         names = x.entryNames();
         for (Iterator<String> i = names.iterator(); i.hasNext();) {
            name = i.next();
            if (getEntry(name) == null) {
               addEntry(name);
            }
         }
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "INS - define missing fields");
      }
   }

   @Override
   protected synchronized void release() {
      if (super.isReleased2()) {
         return;
      }
      start2();
      if (underlying != null) {
         // Once detached and nulled, later events fail the qd != underlying check even if one
         // still arrives.
         underlying.removeListener(this);
      }
      underlying = null;
      super.release();
   }

   @Override
   public QuoteModel copy() {
      try {
         // A null underlying stays null in the copy. Values are copied from this quote after
         // creation, and null is returned after any reported failure.
         ChartStudyBase sq = (underlying == null ? null : (ChartStudyBase) underlying.copy());
         SyntheticQuote2 sq2 = createSynthetic(getUnderlying(), sq);
         sq2.copyFrom(this);
         return sq2;
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "INS - clone synthetical quote");
      }
      return null;
   }

   @Override
   public void onUnderlyingUpdated(QuoteModel qd, ObjectListView names) {
      try {
         SyncSession ss = getWatcher();
         if (ss != null) {
            ((SyntheticQuote2) ss.getSettings()).onUnderlyingUpdated(getUnderlyingQuote(), names);
            return;
         }
         // Events after release, or from a quote other than the current underlying, are ignored.
         if (isReleased2() || qd != underlying) {
            return;
         }
         String name;
         NumericCell c1;
         TimeValue c2;
         DoubleValue c3;
         ContractLabel c4;
         TextValue c5;
         // Each name is matched against the kinds in order: numeric, timestamp, size, date, entry,
         // then the special names "ss" for trade info and "ca" for adjustment. Only the first kind
         // that has a field of that name is updated. For example, a name present as both numeric
         // and timestamp updates only the numeric field. Null names and names of no kind are
         // skipped.
         for (int i = 0; i < names.size(); i++) {
            name = (String) names.get(i);
            if (name == null) {
               continue;
            }
            c1 = getField(name);
            if (c1 != null) {
               c1.copyFrom(qd.getField(name));
            } else {
               c2 = getTimestampField(name);
               if (c2 != null) {
                  c2.setTimestamp(qd.getTimestamp(name));
               } else {
                  c3 = getSize(name);
                  if (c3 != null) {
                     c3.setValue(qd.getNumber(name));
                  } else {
                     c4 = getDateField(name);
                     if (c4 != null) {
                        c4.setContract(qd.getDate(name));
                     } else {
                        c5 = getEntry(name);
                        if (c5 != null) {
                           c5.setValue(qd.getEntryValue(name));
                        } else if (name.equals("ss")) {
                           setTradeInfo(qd.getTradeInfo());
                        } else if (name.equals("ca")) {
                           setAdjustment(qd.getAdjustment());
                        }
                     }
                  }
               }
            }
         }
         // Trading, active and format state are copied on every update. Listeners are then
         // notified once with the same names list.
         setTrading(qd.isTrading());
         setActive(qd.isActive());
         setFormat(qd.getFormatChar(), qd.getFormatScale());
         notifyUpdated(names);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "INS - event: underlying updated");
      }
   }

   @Override
   public void onFieldDeleted(QuoteModel qd, String name, double value, long timestamp, int count) {
      try {
         SyncSession ss = getWatcher();
         if (ss != null) {
            ((SyntheticQuote2) ss.getSettings()).onFieldDeleted(getUnderlyingQuote(), name, value,
               timestamp, count);
            return;
         }
         if (isReleased2() || qd != underlying) {
            return;
         }
         // The whole state is copied from the underlying before the deletion is re-announced with
         // the event's original arguments. Insert and replace below follow the same order.
         copyState(underlying, false);
         notifyDeleted(name, value, timestamp, count);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "INS - event: underlying field deleted");
      }
   }

   @Override
   public void onFieldInserted(QuoteModel qd, String name, double value, long timestamp, int count) {
      try {
         SyncSession ss = getWatcher();
         if (ss != null) {
            ((SyntheticQuote2) ss.getSettings()).onFieldInserted(getUnderlyingQuote(), name, value,
               timestamp, count);
            return;
         }
         if (isReleased2() || qd != underlying) {
            return;
         }
         copyState(underlying, false);
         notifyInserted(name, value, timestamp, count);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "INS - event: underlying field inserted");
      }
   }

   @Override
   public void onFieldReplaced(QuoteModel qd, String name, double prevValue, double value, long timestamp,
                               int count) {
      try {
         SyncSession ss = getWatcher();
         if (ss != null) {
            ((SyntheticQuote2) ss.getSettings()).onFieldReplaced(getUnderlyingQuote(), name, prevValue, value, timestamp,
               count);
            return;
         }
         if (isReleased2() || qd != underlying) {
            return;
         }
         copyState(underlying, false);
         notifyReplaced(name, prevValue, value, timestamp, count);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "INS - event: underlying field replaced");
      }
   }

   @Override
   public BidAskMode getLevel() {
      return (underlying == null ? super.getLevel() : underlying.getLevel());
   }

   @Override
   protected boolean isValid() {
      return (underlying == null ? super.isValid() : underlying.isValid());
   }

   /**
    * Gets underlying (observable) quote for synthetical.
    * 
    * @return synthetical's underlying quote.
    */
   ChartStudyBase getUnderlyingQuote() {
      return underlying;
   }

   @Override
   public TimeWindow getBook() {
      return (underlying == null ? super.getBook() : underlying.getBook());
   }

   @Override
   public boolean isReloaded() {
      return (underlying == null ? false : underlying.isReloaded());
   }

   /**
    * Subclass factory used by copy. It builds a synthetic for the given contract over the given,
    * possibly null, underlying.
    */
   abstract SyntheticQuote2 createSynthetic(Contract instrument, ChartStudyBase x);
}
