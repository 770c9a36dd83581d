package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.derivatives2.Contract;
import CVS.derivatives2.ContractCodec;
import CVS.derivatives2.DerivativeCodes;
import CVS.derivatives2.ProductType;
import CVS.derivatives2.StrikeQuote;
import CVS.xml.XmlNode;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Equity derivative registry
 */
public class DerivativeRegistry extends LifecycleObject {
	protected DerivativeRegistry() {
	}

	/**
	 * Runs once: later calls return at the guard. Cached vectors are released before the listener
	 * list.
	 */
	@Override
	protected void release() {
		if (isReleased2()) {
			return;
		}
		// first clear the cache
		clearCache();
		// last release the listeners
		listeners.release();
		super.release();
	}

	/** clear the equity derivative cache */
	void clearCache() {
		synchronized (cache) {
			// Releases each cached vector, including those behind views already handed out by
			// getDerivatives.
			for (ObjectList vec : (Collection<ObjectList>) cache.values()) {
				vec.release();
			}
			cache.clear();
		}
	}

	/**
	 * @param underlying -
	 *            the underlying contract
	 * @return the derivatives available for the underlying contract
	 */
	public ObjectListView getDerivatives(Contract underlying) {
		ObjectList vec = null;
		try {
			// Normalizing first keeps the cache key the same as the one updateDerivativeSet looks
			// up.
			underlying = normalizeContract(underlying);
			synchronized (this.cache) {
				vec = (ObjectList) this.cache.get(underlying);
				if (vec == null) {
					// The fetch runs while holding the cache lock, so concurrent callers wait for
					// the service round trip.
					vec = fetchDerivatives(underlying);
					if (vec == null) {
						// A failed or empty fetch is cached as an empty list and is not retried
						// until clearCache.
						vec = new ObjectList(0);
					}
					this.cache.put(underlying, vec);
				}
			}
			ObjectListView view = vec.getView();
			return view;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "EQT - get the derivatives for " + underlying);
			// Null only when an exception occurred.
			return null;
		}
	}

	/**
	 * @param underlying
	 *            the underlying contract
	 * @return the contract code that should be used to fetch the derivatives
	 */
	private Contract normalizeContract(Contract underlying) {
		Contract result = underlying;
		if ((result != null) && !DerivativeCodes.isExplicit(result)) {
			// translate the instrument code to an explicit contract code
			result = DerivativeCodes.toExplicitContract(result);
			if (result == null) {
				result = underlying;
			}
		}
		return result;
	}

	/**
	 * @return the list of derivatives for an underlying security and specific derivative product
	 */
	public ObjectList getDerivatives(Contract underlying, ProductType productType) {
		ObjectList vec_ = null;
		try {
			underlying = normalizeContract(underlying);
			ObjectList all = null;
			synchronized (this.cache) {
				all = (ObjectList)this.cache.get(underlying);
				if (all == null) {
					all = fetchDerivatives(underlying);
					if (all == null) {
						all = new ObjectList(0);
					}
					// cache the full list of derivatives - don't cache the set in the sub category
					this.cache.put(underlying, all);
				}
			}
			// filter the derivatives for the specific category
			vec_ = new ObjectList(all.size());
			// A new filtered copy is built on each call. The result is null if the lookup failed
			// before the copy was made.
			for (int i = 0; i < all.size(); ++i) {
				StrikeQuote derivative = (StrikeQuote) all.get(i);
				if (derivative.getLegs() == productType) {
					vec_.add(derivative);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "EQT - get the [" + productType + "] derivatives for " + underlying);
		}
		return vec_;
	}

	/**
	 * @param underlying
	 *            - the underlying contract
	 * @return the list of derivatives for the underlying security
	 */
	private ObjectList fetchDerivatives(Contract underlying) {
		ObjectList vec = null;
		try {
			// prepare the request
			String code = DerivativeCodes.buildSrvString(underlying);
			XmlNode root = new XmlNode("equityDerivatives");
			root.setAttribute("id", code);
			// send the service request
			ServiceLocator locator = ServiceLocator.getInstance();
			// A null response yields null, which callers cache as an empty list.
			XmlNode xml = locator.getResponse(locator.sendRequest(locator.buildRequest(root)));
			if (xml == null) {
				return vec;
			}
			// unpack the list
			vec = new ObjectList(xml.getChildCount());
			for (XmlNode item : (Vector<XmlNode>) xml.getChildren()) {
				String cde = item.getAttribute("id");
				// Children without an id, or with a code ContractCodec cannot resolve, are
				// skipped.
				if (cde == null) {
					continue;
				}
				StrikeQuote ref = ContractCodec.parseSrvString(cde);
				if (ref == null) {
					continue;
				}
				vec.add(ref);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "EQT - fetch the derivatives for: " + underlying);
		}
		return vec;
	}

	/** Update the derivative set */
	boolean updateDerivativeSet(XmlNode xml_) {
		boolean ok = false;
		try {
			String code = xml_.getAttribute("contract");
			// Only a missing or invalid contract code returns false. An unknown derivative still
			// returns true.
			if ((code == null) || !ContractCodec.isSrvString(code)) {
				return ok;
			}
			// look up the derivative
			StrikeQuote ref = ContractCodec.parseSrvString(code);
			// report that a new derivative is available
			if (ref != null) {
				Contract underlying = null;
				// notify that a new derivative has been defined
				String ukey = xml_.getAttribute("underlying");
				if (ukey != null) {
					underlying = DerivativeCodes.parseSrvString(ukey);
				}
				// The underlying attribute wins; otherwise the derivative's own underlying
				// contract is used.
				if (underlying == null) {
					underlying = ref.getDerivative();
				}
				underlying = normalizeContract(underlying);
				// update the vector on the cache
				ObjectList children = (ObjectList) this.cache.get(underlying);
				// Only lists already in the cache are extended, and listeners hear only of those
				// additions.
				if (children != null) {
					children.add(ref);
					notifyDerivativeAdded(underlying, ref);
				}
			}
			ok = true;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "EQT - update the derivatives set");
		}
		return ok;
	}

	/** Notify that the derivative set has changed */
	private void notifyDerivativeAdded(Contract underlying, StrikeQuote ref) {
		DerivativeListener child = null;
		try {
			// One try wraps the whole loop, so a listener that throws stops the remaining ones.
			for (int i = 0; i < this.listeners.size(); ++i) {
				child = (DerivativeListener) this.listeners.get(i);
				child.onDerivativeAdded(underlying, ref);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"EQT - notify that a new derivative has been received: " + ref);
		}
	}

	/** Add a derivative listener to the registry */
	public void addListener(DerivativeListener view) {
		this.listeners.add(view);
	}

	/** Remove a derivative listener from the registry */
	public void removeListener(DerivativeListener view) {
		this.listeners.remove(view);
	}

	private Hashtable cache = new Hashtable();
	private ObjectList listeners = new ObjectList(1);
}
