/*
 * Static helpers that convert WrappedContract objects to and from two text forms, a name followed
 * by ".BLK" and a name prefixed with "B.", and that forward contract questions and conversions to
 * the contract factory singleton. Conversions unwrap the inner contract and let the factory act on
 * it. They hand back the same wrapper when the factory returns the same inner object, a new
 * wrapper when it returns another, and null when it returns null. Parsers and the bulk helpers
 * report any thrown error and answer null or false instead of propagating it.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

public class ContractUtil extends LifecycleObject
{
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ContractUtil()
	{
	}


// BLK contract names

	public static WrappedContract parseContract(String s)
	{
		try
		{
			if (s == null) return null;

			// Input is upper-cased first, so "es.blk" is matched as "ES.BLK" and the factory is
			// asked for "ES".
			s = s.toUpperCase();

			if (!s.endsWith(".BLK")) return null;

			String name = s.substring(0, s.length() - 4);

			Contract c = ContractFactory.getInstance().findContract(name);
			if (c == null) return null;

			return new WrappedContract(c);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, ContractNames.class,
				"create GUI BLK contract for \"" + s + "\"");
		}

		return null;
	}

	public static String formatContract(WrappedContract c)
	{
		if (c == null) return null;

		String s = c.getInner().getName();
		return s + ".BLK";
	}

	public static boolean isBlkName(String s)
	{
		return s.endsWith(".BLK");
	}

// SRV BLK contract names

	public static WrappedContract parseSrvContract(String s)
	{
		try
		{
			if (s == null) return null;

			s = s.toUpperCase();

			if (!s.startsWith("B.")) return null;

			// Drops the two-character prefix, so "b.es" becomes "ES" after upper-casing.
			String name = s.substring(2);

			Contract c = ContractFactory.getInstance().findContract(name);
			if (c == null) return null;

			return new WrappedContract(c);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, ContractNames.class,
				"create SRV BLK contract for \"" + s + "\"");
		}

		return null;
	}

	public static String formatSrvContract(WrappedContract c)
	{
		if (c == null) return null;

		String s = c.getInner().getName();
		return "B." + s;
	}

	public static boolean isSrvName(String s)
	{
		return s.startsWith("B.");
	}

// Aliases of the SRV BLK names

	public static WrappedContract parseSrvContractAlias(String s)
	{
		return parseSrvContract(s);
	}

	public static String formatSrvContractAlias(WrappedContract c)
	{
		return formatSrvContract(c);
	}

	public static boolean isSrvNameAlias(String s)
	{
		return isSrvName(s);
	}

	public static boolean isInSession(WrappedContract c)
	{
        return ContractFactory.getInstance().isIndex(c.getInner());
    }

	public static WrappedContract toBaseContract(WrappedContract c)
	{
		Contract c1 = ContractFactory.getInstance().toBaseContract(c.getInner());
		if (c1 == null) return null;

		// Returning the same wrapper keeps its identity when the factory made no change.
		if (c1 == c.getInner()) return c;

		return new WrappedContract(c1);
	}

	public static boolean canResolve(WrappedContract c)
	{
        return ContractFactory.getInstance().canResolve(c.getInner());
    }

	public static boolean isTradable(WrappedContract c)
	{
		return ContractFactory.getInstance().isTradable(c.getInner());
	}

	public static WrappedContract canonicalize(WrappedContract c)
	{
		Contract c1 = ContractFactory.getInstance().canonicalize(c.getInner());
		if (c1 == null) return null;
		if (c1 == c.getInner()) return c;
		return new WrappedContract(c1);
	}

	public static WrappedContract normalize(WrappedContract c)
	{
		Contract c1 = ContractFactory.getInstance().normalize(c.getInner());
		if (c1 == null) return null;
		if (c1 == c.getInner()) return c;
		return new WrappedContract(c1);
	}

	public static Hashtable toNonPerpetualContracts(ObjectListView contracts)
	{
		try
		{
			ObjectList list = null;

			// The first pass gathers only wrappers the factory can resolve; the list is created
			// lazily, sized to the entries left, and null is returned if none qualify.
			for (int i = 0; i < contracts.size(); ++i)
			{
				WrappedContract c = (WrappedContract)(contracts.get(i));
				if (c == null || !canResolve(c)) continue;

				if (list == null) list = new ObjectList(contracts.size() - i);
				list.add(c.getInner());
			}

			if (list == null) return null;

			Hashtable t = ServerAPI.getInstance().getContractsHandler()
                .getMarginMap(list.getView());
			// The temporary list is released once the server has built its map.
			list.release();

			if (t == null) return null;

			Hashtable t1 = new Hashtable(t.size());

			for (int i = 0; i < contracts.size(); ++i)
			{
				WrappedContract c1 = (WrappedContract)(contracts.get(i));
				Contract c0 = c1.getInner();
				// The second pass covers every input, not just the resolved ones: a wrapper maps
				// to itself when the server gave no contract or the same one, and otherwise to a
				// new wrapper of the server's contract.
				Contract c3 = (Contract)(t.get(c0));
				if (c3 == null || c0 == c3) t1.put(c1, c1);
				else t1.put(c1, new WrappedContract(c3));
			}

			// The server's map is emptied after its entries were copied into the result.
			t.clear();

			return t1;
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, ContractUtil.class,
				"toNonPerpetualContracts");
		}

		return null;
	}

	public static boolean equalsIgnoringSession(WrappedContract c1, WrappedContract c2)
	{
		try
		{
			// Identical references, including two nulls, count as equal before the factory
			// compares the inner contracts.
			if (c1 == c2) return true;
			if (c1 == null || c2 == null) return false;
            return ContractFactory.getInstance().isEquivalentTo(c1.getInner(), c2.getInner());
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, ContractUtil.class,
        		"equals ignoring session");
        }

		return false;
	}

	public static WrappedContract applyMode(WrappedContract c, byte mode)
	{
		Contract c1 = ContractFactory.getInstance().applyMode(c.getInner(), mode);
		if (c1 == null) return null;

		if (c1 == c.getInner()) return c;

		return new WrappedContract(c1);
	}

	public static WrappedContract toNearestExpiryIfNotPerpetual(WrappedContract c)
	{
		// Contracts the factory treats as normalized are returned unchanged; only the rest are
		// moved to their nearest expiry.
		if (isPerpetual(c)) return c;

		Contract c1 = ContractFactory.getInstance().toNearestExpiry(c.getInner());
		if (c1 == null) return null;

		if (c1 == c.getInner()) return c;

		return new WrappedContract(c1);
	}

	public static WrappedContract toNearestExpiryIfPerpetual(WrappedContract c)
	{
		if (!isPerpetual(c)) return c;

		Contract c1 = ContractFactory.getInstance().toNearestExpiry(c.getInner());
		if (c1 == null) return null;

		if (c1 == c.getInner()) return c;

		return new WrappedContract(c1);
	}

	public static boolean isPerpetual(WrappedContract c)
	{
        Contract c1 = c.getInner();
        // Here perpetual means the factory reports the inner contract as normalized, a decision
        // made by the factory, not by Contract.isPerpetual.
        return ContractFactory.getInstance().isNormalized(c1);
    }

	public static boolean isTransient(WrappedContract c)
	{
        Contract c1 = c.getInner();
		return ContractFactory.getInstance().isRolling(c1);
	}
}
