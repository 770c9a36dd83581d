/*
 * Holds one block trade: sequence id, contract, price, size and GMT timestamp, all fixed at
 * construction since nothing writes them afterwards. BlockTradeApi creates these and orders sorted
 * inserts by sortTime. Two trades are equal when they share a non-null sequence; otherwise every
 * field must match.
 */
package CVS.quotes;

import CVS.contract.Contract;

import java.util.Objects;

public class BlockTrade {
   private String sequence;
   private Contract contract;
   private double price;
   private int size;
   private long timestamp;
   private long sortTime;

   BlockTrade(BlockTradeApi engine, String sequence, Contract contract, double price, int size, long timestamp) {
      super();
      this.sequence = sequence;
      this.contract = contract;
      this.price = price;
      this.size = size;
      this.timestamp = timestamp;
      // sortTime is the trade timestamp shifted by the contract's age; BlockTradeApi compares it
      // when placing BTI inserts.
      this.sortTime = timestamp + contract.getAge();
   }

   public String getSequence() {
      return sequence;
   }

   public double getPrice() {
      return price;
   }

   public Contract getContract() {
      return contract;
   }

   public int getSize () {
      return size;
   }

   public long getTimestamp() {
      return timestamp;
   }

   public long getSortTime() {
      return sortTime;
   }

   /**
    * A null or non-BlockTrade argument throws inside the try, and the catch returns false. Prices
    * are compared through the contract's compareValues rather than with ==.
    */
   @Override
   public boolean equals(Object obj) {
      try {
         BlockTrade b = (BlockTrade)obj;
         if (null != sequence && null != b.sequence && sequence.equals(b.sequence)) {
            return true;
         }
         return timestamp == b.timestamp &&
         size == b.size &&
         contract.equals(b.contract) &&
         0 == contract.compareValues(price, b.price);
      } catch (Throwable ex) {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Only the sequence feeds the hash, so trades with null sequences all hash alike.
      int hash = 1;
      hash = hash * 31 + Objects.hashCode(sequence);
      return hash;
   }
}
