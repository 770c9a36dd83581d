/*
 * Lazily created single instance that caches contracts by ID in front of ContractFactory; a
 * CacheClearListener registered with the application empties the table on event byte zero. The
 * other methods pass straight through to the factory.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.util.Hashtable;

public class SecurityCache {
	private static SecurityCache instance = null;
	Hashtable cache;

	private SecurityCache() {
		cache = new Hashtable(100);
		CVSApplication.getInstance().addListener(new CacheClearListener(this));
	}

	public static SecurityCache getInstance() {
		if (instance == null) {
			instance = new SecurityCache();
		}
		return instance;
	}

	public Contract getSecurity(String securityID) {
		if (securityID == null) {
			return null;
		}
		// Only found contracts are stored, so an unknown ID goes to the factory again on every
		// call.
		Contract s = (Contract) cache.get(securityID);
		if (s != null) {
			return s;
		}

		s = ContractFactory.getInstance().findContract(securityID);
		if (s != null) {
			cache.put(securityID, s);
		}
		return s;
	}

	public String buildKey(String underlying, String securityType, int maturityDay) {
		StringBuffer b = new StringBuffer();
		b.append(underlying.toUpperCase());
		b.append(securityType.toUpperCase());

		// The day keeps its last two digits and is zero-padded, so ("ibm", "opt", 5) gives
		// IBMOPT05 and day 131 gives 31.
		if (maturityDay > 99) {
			maturityDay = maturityDay % 100;
		}

		if (maturityDay < 10) {
			b.append("0");
		}
		b.append(maturityDay);
		return b.toString();
	}

	public boolean isKnown(Contract s) {
		return ContractFactory.getInstance().canResolve(s);
	}

	public Contract resolve(Contract s) {
		return ContractFactory.getInstance().normalize(s);
	}

	public byte getKind(Contract s) {
		return ContractFactory.getInstance().getTypeCode(s);
	}

	public Contract convert(Contract s, byte type) {
		Contract converted = ContractFactory.getInstance().applyMode(s, type);
		// Falls back to the input contract when the factory returns null.
		return converted != null ? converted : s;
	}

	public Contract normalize(Contract s) {
		return ContractFactory.getInstance().resolve(s);
	}
}
