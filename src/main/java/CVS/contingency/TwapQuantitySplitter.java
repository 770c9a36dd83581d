package CVS.contingency;

import CVS.collections.IntList;
import CVS.collections.IntListView;
import CVS.util.ErrorReporter;

/** Splits up an order to a list of child orders. */
public class TwapQuantitySplitter extends CVS.LifecycleObject {
	
	private IntList splitter = new IntList();
	private SplitStatistics quantityList;
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		splitter.close();
		if (quantityList != null) quantityList.reset();
		
		super.release();		
	}
	
	/** Get the current list of calculated TWAP quantities. */
	public IntListView getSplitResult() {
		return this.splitter.getView();
	}
	
	/** Get an array list interface to the values. */
	public SplitStatistics getQuantities() {
		// Created lazily; updateSplitter() clears it so the next call wraps the new values.
		if (this.quantityList == null) this.quantityList = new SplitStatistics(this, splitter.getView());
		return this.quantityList;
	}
	
	
	/** Splits up the specified quantity by the estimated no of orders and a chunk amount. */
	public void splitByChunkSize(int qty, int chunkamount) {
		try {
			// Invalid inputs return early and leave the previous split unchanged.
			if (qty <= 0 || qty == Integer.MAX_VALUE) return;
			if (chunkamount <= 0 || chunkamount == Integer.MAX_VALUE) return;
			
			// The number of standard chunks
			// Example 6000 / 500 == 12 chunks à 500 amount
			int estimatedOrders = qty / chunkamount;
			// The split remaining amount.
			// Example 6000 % 500 == 0 remaining qty;
			int remainingQty = qty % chunkamount;

			// List, which gets extended with standard values (--else-- case)
			int[] estimatedDistribution = null;
			boolean specificDistribution = false;
			
			// If the remainder is smaller than the chunk count, it is spread one unit per chunk.
			// Example: 6010 / 500 gives 12 chunks with remainder 10, so 10 chunks get 501.
			if (remainingQty < estimatedOrders) {
				estimatedDistribution = new int[estimatedOrders];

				for (int i = 0; i < estimatedOrders; i++) {
					estimatedDistribution[i] = chunkamount;  // Default set
				}
				// The remaining amount is distributed
				if (remainingQty > 0) distributeRemainder(remainingQty, estimatedDistribution);
				updateSplitter(estimatedDistribution); // Set new values
			} else {
				// Too many order are placed

				// Try first big chunk so that first level has no rest.
				// This gives a looks-nice result on the first level of the TWAP
				if (chunkamount > 1) { // avoid division by zero later
					// Otherwise the split retries with a chunk size one smaller. Example: qty 29
					// with chunk 10 gives 2 chunks and remainder 9; with 9 it gives 3 orders and
					// remainder 2, so the result is [10, 9, 10].
					if ((remainingQty + estimatedOrders) > (chunkamount-1)) { // 1 too many
						// How many orders without any division rest when the "chunk size" is reduced by 1
						int reducedOrders = qty / (chunkamount - 1);
						int reducedRemainder = qty % (chunkamount - 1);

						// If both conditions are met, remaining qty fits in standard list
						if (reducedRemainder < reducedOrders) {
							estimatedDistribution = new int[reducedOrders];
							specificDistribution  = true;

							// Init standard as default
							for (int i = 0; i < reducedOrders; i++) {
								estimatedDistribution[i] = (chunkamount-1);  // Default set
							}
							// The remaining amount is distributed
							distributeRemainder(reducedRemainder, estimatedDistribution);

							updateSplitter(estimatedDistribution); // Set new values
						}
					}
				}

				if (!specificDistribution) {
					// Remaining qty does not fit in number of chunks standard list
					// e.g. Amount = 4600, chunks à 500 per order.
					estimatedDistribution = new int[estimatedOrders+1];
					for (int i = 0;i<estimatedOrders;i++) {
						estimatedDistribution[i] = chunkamount;
					}

					estimatedDistribution[estimatedOrders] = remainingQty;
					updateSplitter(estimatedDistribution); // Set new values
				}
			}
		} catch (Throwable tx) {
			ErrorReporter.report(tx, getClass(), "TWAP - split by chunk size");
		}
	} // split by chunk
	
	
	/** Splits up the specified quantity by the estimated no of orders. */
	public void splitByOrderNumber(int qty, int estimatedOrders) {
		try {
			if (qty <= 0 || qty == Integer.MAX_VALUE) return;
			if (estimatedOrders <= 0 || estimatedOrders == Integer.MAX_VALUE) return;

			// Defaultly fill width estimated number of orders IF there is anything that is larger than zero
			int[] estimatedDistribution = new int[estimatedOrders];

			// Example: 1003 over 10 orders gives 100 each, and the remainder 3 goes to indexes 2,
			// 5 and 7. When qty is smaller than the order count, the base is 0 and zero-quantity
			// entries remain.
			int standardChunk = qty / estimatedOrders;
			for (int i=0;i<estimatedDistribution.length;i++)
				 estimatedDistribution[i] = standardChunk;

			// Dynamic list from index is filled with the remaining quantity to each order.
			int remainingQty = qty - (standardChunk * estimatedOrders);
			if (remainingQty > 0) distributeRemainder(remainingQty, estimatedDistribution);

			updateSplitter(estimatedDistribution); // Set new values
		} catch (Throwable tx) {
			ErrorReporter.report(tx, getClass(), "TWAP - split by order number");
		}
	} // split  by number

	/** Distributes the extra, remaining quantity to the selected orders. */
	private void distributeRemainder(int remainingQty, int[] intQtyList) {
		try {
	        // Remainder units go to evenly spaced indexes. When remainingQty is at most the array
	        // length, each index stays at most length - 1. Example: length 3 with remainder 2 hits
	        // indexes 0 and 2.
	        double clusterTimes = (intQtyList.length - remainingQty) / (double) (remainingQty + 1);
	        for (int i = 0; i < remainingQty; i++) {
				int index = (int) Math.round((clusterTimes)* (i+1) )+i;
       	        intQtyList[index]++;
            }
       } catch (Throwable tx) {
			 ErrorReporter.report(tx, getClass(), "TWAP - distribute the remaining quantity");
       }
	}

	/** Transfers the distribution to the internal splitter. */
	private void updateSplitter(int[] quantities) {
		try {
	    	// The list is locked so readers of its view never see a half-filled split.
	    	synchronized(splitter) {
	    		splitter.clear(); // Reset for later use.
	    		splitter.ensureCapacity(quantities.length);
	    		for (int i=0;i<quantities.length;i++) {
	    			int qty = quantities[i];
	    			splitter.add(qty);
	    		}
	    		quantityList = null; // Reset array list
	    	}
		} catch(Throwable tx)  {
			ErrorReporter.report(tx, getClass(), "TWAP - update the internal quantities of the splitter");
		}
	}




}
