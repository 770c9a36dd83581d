/*
 * Keeps an ordered list of attached orders for a multi-leg ticket in a plain array that is rebuilt
 * on every add or remove, with null standing for the empty list. Every public method synchronizes
 * on the instance. A count-then-get sequence therefore sees a stable list only when the caller
 * holds that lock, as copyFrom does for its source. Failures inside a method are passed to
 * ErrorReporter and swallowed.
 */
package CVS.r.order;

import CVS.order.algo.AbstractOrder;
import CVS.order.algo.OrderFactory;
import CVS.util.ErrorReporter;

public class AttachedContingencies {
	private MultiLegOrder owner;
	/**
	 * Null when empty, never a zero-length array, so getContingencyCount maps null to 0.
	 */
	private AbstractOrder[] contingencies;
	
	AttachedContingencies(MultiLegOrder owner_) {
		owner = owner_;
		contingencies = null;
	}
	
	/**
	 * Appends at the end by copying into an array one slot longer; the same order can be added
	 * more than once.
	 */
	public synchronized void addContingency(final AbstractOrder data_) {
		try {
			if (contingencies == null) {
				contingencies = new AbstractOrder[1];
				contingencies[0] = data_;
			}
			else {
				AbstractOrder[] descriptors_ = contingencies;
				
				contingencies = new AbstractOrder[descriptors_.length + 1];
				
				for (int i_ = 0; i_ < descriptors_.length; ++i_)
					contingencies[i_] = descriptors_[i_];
				
				contingencies[contingencies.length - 1] = data_;
			}
		}
    	catch (Throwable throwable_) {
    		ErrorReporter.report(throwable_, getClass(), "Ticket Attached Contingencies - add");
    	}
	}
	
	/**
	 * Removes only the first entry that is the same object (==), not an equal one. For example,
	 * removing b from [a, b, c] copies a, skips index 1 and shifts c down, giving [a, c]; an
	 * absent order or an empty list changes nothing.
	 */
	public synchronized void removeContingency(final AbstractOrder data_) {
		try {
			int index_ = -1;
			
			if (contingencies != null)
				for (int i_ = 0; i_ < contingencies.length; ++i_)
					if (contingencies[i_] == data_) {
						index_ = i_;
						break;
					}
			
			if (index_ >= 0)
				if (contingencies.length == 1)
					contingencies = null;
				else {
					AbstractOrder[] descriptors_ = contingencies;
					
					contingencies = new AbstractOrder[descriptors_.length - 1];
					
					for (int i_ = 0; i_ < index_; ++i_)
						contingencies[i_] = descriptors_[i_];
					
					for (int i_ = index_ + 1; i_ < descriptors_.length; ++i_)
						contingencies[i_ - 1] = descriptors_[i_];
				}
		}
    	catch (Throwable throwable_) {
    		ErrorReporter.report(throwable_, getClass(), "Ticket Attached Contingencies - remove");
    	}
	}

	public synchronized int getContingencyCount() {
		return contingencies == null ? 0 : contingencies.length;
	}
	
	/**
	 * An out-of-range index or an empty list gives null rather than an exception.
	 */
	public synchronized AbstractOrder getContingency(final int index_) {
		try {
			return contingencies == null || index_ < 0 || index_ >= contingencies.length ? null : contingencies[index_];
		}
    	catch (Throwable throwable_) {
    		ErrorReporter.report(throwable_, getClass(), "Ticket Attached Contingencies - descriptor at: " + index_);
    		return null;
    	}
	}
	
	/**
	 * Clears this list first, then appends a copy of each source entry made by
	 * OrderFactory.copyOrder. Holding the source's lock keeps its count and entries stable while
	 * the loop runs; a self-copy or null source changes nothing.
	 */
	public synchronized void copyFrom(final AttachedContingencies other_) {
		try {
			if (this == other_ || other_ == null)
				return;

			contingencies = null;
			
			synchronized (other_) {
				for (int i_ = 0; i_ < other_.getContingencyCount(); ++i_)
					addContingency(OrderFactory.copyOrder(other_.getContingency(i_)));
			}
		}
    	catch (Throwable throwable_) {
    		ErrorReporter.report(throwable_, getClass(), "Ticket Attached Contingencies - update");
    	}
	}
}
