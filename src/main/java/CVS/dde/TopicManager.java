/*
 * Owns one subscriber of each kind and combines them. iterateTopics pulls the pending or current
 * topics of all seven into one shared set, refresh flushes each one, and release releases each
 * one. iterateTopics never clears the collected set, so callers must call clearCollected after
 * using the iterator, or the next call also returns the old topics.
 */
package CVS.dde;

import CVS.LifecycleObject;
import CVS.chart.AttributeSource;
import CVS.chart.ColumnSource;

import java.util.HashSet;
import java.util.Iterator;

class TopicManager extends LifecycleObject {
   private ContractSubscriptions contractTopics = new ContractSubscriptions();
   private GreeksDdeSubscriber quoteTopics = new GreeksDdeSubscriber();
   private BookDdeSubscriber optionTopics = new BookDdeSubscriber();
   private BtDdeSubscriber depthTopics = new BtDdeSubscriber();
   private BidAskSubscriptions bidAskTopics = new BidAskSubscriptions();
   private HistoricalSubscriptions historicalTopics = new HistoricalSubscriptions();
   private ExcelRtdDelegate excelTopics = new ExcelRtdDelegate();

   @Override
   public void release() {
      // Subscribers are released in the reverse of their declaration order.
      this.excelTopics.release();
      this.historicalTopics.release();
      this.bidAskTopics.release();
      this.depthTopics.release();
      this.optionTopics.release();
      this.quoteTopics.release();
      this.contractTopics.release();
   }

   public void addTopic(ColumnSource topic) {
   }

   public void removeTopic(ColumnSource topic) {
   }

   public void addTopicWithParams(ColumnSource topic, AttributeSource link) {
   }

   public void removeTopicWithParams(ColumnSource topic, AttributeSource link) {
   }

   private HashSet collected = new HashSet();

   /**
    * Most sources drain as they are read, but historicalTopics adds its whole key set on every
    * call. The iterator runs over the live set, so clearCollected or another iterateTopics must
    * wait until iteration ends.
    */
   public Iterator iterateTopics() {
      this.contractTopics.collectSymbols(this.collected);
      this.quoteTopics.drainChanged(this.collected);
      this.optionTopics.drainChanged(this.collected);
      this.depthTopics.drainChanged(this.collected);
      this.historicalTopics.collectTopics(this.collected);
      this.excelTopics.drainPending(this.collected);
      this.bidAskTopics.collectSymbols(this.collected);
      return this.collected.iterator();
   }

   public void clearCollected() {
      this.collected.clear();
   }

   public void refresh() {
      this.contractTopics.flush();
      this.quoteTopics.flush();
      this.optionTopics.flush();
      this.depthTopics.flush();
      this.historicalTopics.flush();
      this.excelTopics.flush();
      this.bidAskTopics.flush();
   }
}
