/*
 * Accumulates open, high, low and last prices, with their times and sequence numbers, for one
 * contract across a frame of updates. NaN prices mark an empty range. reset empties it, the first
 * update sets open, high and low together, and later updates widen high or low and move last.
 */
package CVS.H.a.quote;

import CVS.contract.Contract;

class PriceRange
   {
      private Contract        instrument;
      private double          open;
      private double          last;
      private double          high;
      private double          low;
      private long            openTime;
      private long            lastTime;
      private long            openSeq;
      private long            lastSeq;
      /**
       * Taken from the most recent update only; PriceRangeManager passes true when the quote's
       * isTrading is false.
       */
      private boolean         isLong;


      public PriceRange(Contract instrument)
         {
            this.instrument   =  instrument;

            reset();
         }


      public Contract getInstrument()
         {
            return instrument;
         }


      public double getLast()
         {
            return last;
         }


      public double getHigh()
         {
            return high;
         }


      public double getLow()
         {
            return low;
         }


      public long getLastSeq()
         {
            return lastSeq;
         }


      public long getOpenTime()
         {
            return openTime;
         }


      public long getLastTime()
         {
            return lastTime;
         }


      public long getOpenSeq()
         {
            return openSeq;
         }


      public boolean isLongSide()
         {
            return isLong;
         }


      public boolean hasPrice()
         {
            // Because update sets last, high and low together on the first price, a true result
            // also means high and low are set.
            return !Double.isNaN(last);
         }


      public void reset()
         {
            this.low    =  Double.NaN;
            this.high   =  Double.NaN;
            this.last   =  Double.NaN;
            this.open   =  Double.NaN;

            this.lastTime  =  0;
            this.openTime  =  0;

            this.lastSeq   =  0;
            this.openSeq   =  0;

            isLong =  false;
         }


      public void update(long seq, double price, long time, boolean isLong)
         {
            // NaN prices are dropped, so an update without a price leaves the range and its times
            // untouched.
            if (Double.isNaN(price))
               return;

            this.last =  price;
            this.lastTime  =  time;
            this.lastSeq   =  seq;

            if (Double.isNaN(this.open))
               {
                  this.high   =  price;
                  this.low    =  price;
                  this.open   =  price;

                  this.openTime  =  time;
                  this.openSeq   =  seq;
               }
            else
               {
                  // Example: updates at 100, 102 and 99 give open 100, high 102, low 99 and last
                  // 99. One price cannot raise the high and lower the low at once, since the first
                  // update sets both to the same value.
                  if (Double.compare(price, high) > 0)
                     {
                        high =  price;
                     }
                  else
                     if (Double.compare(price, low) < 0)
                        {
                           low =  price;
                        }
               }

            this.isLong =  isLong;
         }


      public void copyFrom(PriceRange item)
         {
            // Copying from itself or from null is ignored; otherwise every field, the instrument
            // included, is overwritten.
            if ((item == null) || (item == this))
               return;

            this.instrument   =  item.instrument;
            this.open         =  item.open;
            this.last         =  item.last;
            this.high         =  item.high;
            this.low          =  item.low;

            this.openTime  =  item.openTime;
            this.lastTime  =  item.lastTime;

            this.openSeq      =  item.openSeq;
            this.lastSeq      =  item.lastSeq;

            this.isLong =  item.isLong;
         }
   }
