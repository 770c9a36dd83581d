/*
 * Converts between "name@TAG" strings and TypedContract values, where the tag is a ContractType
 * code and the name is looked up through the ContractFactory provider. Each resolve method works
 * the same way. If a ContractFactory predicate already holds for the contract's base, the contract
 * is returned as is. Otherwise the provider supplies a related base, which is wrapped again with
 * the same ContractType, or null is returned when the provider has none. All methods are static
 * and work only through the ContractFactory singleton.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

public class ContractKeys extends LifecycleObject {

    private ContractKeys() {
    }

    /**
     * Returns null for a null code, a code with no '@', an unknown tag, a name the provider cannot
     * find, or any thrown error.
     */
    public static TypedContract parse(String code) {
        try {
            if (code == null) {
                return null;
            }
            // Uppercasing the whole code makes tag matching case-insensitive and also uppercases
            // the name handed to findByName.
            code = code.toUpperCase();
            // The last '@' splits name from tag, so a name may itself contain '@'. For example,
            // "ab@c@vol" becomes "AB@C@VOL", giving the name "AB@C" and the tag "VOL".
            int index = code.lastIndexOf("@");
            if (index < 0) {
                return null;
            }
            String tag = code.substring(index + 1);
            ContractType type = null;
            ContractType[] types = ContractType.values();
            for (int i = 0; i < types.length; ++i) {
                String temp = types[i].toString();
                // Tags are compared exactly against each constant's code, so extra spaces or an
                // unknown suffix leave type null.
                if (temp.equals(tag)) {
                    type = types[i];
                    break;
                }
            }
            if (type == null) {
                return null;
            }
            String name = code.substring(0, index);
            ContractService factory = ContractFactory.getInstance().getProvider();
            Contract source = factory.findByName(name);
            if (source == null) {
                return null;
            }
            return new TypedContract(source, type);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the key from the base's getName, which is the form parse looks up again with
     * findByName; a null contract gives null.
     */
    public static String format(TypedContract contract) {
        if (contract == null) {
            return null;
        }
        return (contract.getBase()).getName() + "@" + (contract
                .getType()).toString();
    }

    /**
     * Only the tag after the last '@' is checked: the name part is never looked up. The code must
     * be non-null, because there is no null check or catch here.
     */
    public static boolean isValidKey(String code) {
        int index = code.lastIndexOf("@");
        if (index < 0) {
            return false;
        }
        String tag = code.toUpperCase().substring(index + 1);
        ContractType type = null;
        ContractType[] types = ContractType.values();
        for (int i = 0; i < types.length; ++i) {
            String temp = types[i].toString();
            if (temp.equals(tag)) {
                type = types[i];
                break;
            }
        }
        if (type == null) {
            return false;
        }
        return true;
    }

    /**
     * Same "name@TAG" shape as format, but uses the base's display name instead of its name.
     */
    public static String formatFull(TypedContract contract) {
        if (contract == null) {
            return null;
        }
        return (
                contract.getBase()).getDisplayName() + "@" + (contract
                .getType()).toString();
    }

    /**
     * Keys come from formatFull, so they match format's output only where a base's display name
     * equals its name.
     */
    public static String toKey(TypedContract contract) {
        return formatFull(contract);
    }

    /**
     * Delegates to the factory's isIndex test on the base; the contract must be non-null.
     */
    public static boolean isRegisteredContract(TypedContract contract) {
        return ContractFactory.getInstance().isIndex(
                contract.getBase());
    }

    /**
     * Returns the input when its base passes isRegisteredContract, otherwise the provider's
     * getPrevious of the base with the same type, or null if there is none.
     */
    public static TypedContract resolveRegistered(TypedContract contract) {
        if (isRegisteredContract(contract)) {
            return contract;
        }
        Contract source = ContractFactory.getInstance().getProvider()
                .getPrevious(contract.getBase());
        if (source == null) {
            return null;
        }
        return new TypedContract(source, contract.getType());
    }

    public static boolean isListed(TypedContract contract) {
        return ContractFactory.getInstance().canResolve(
                contract.getBase());
    }

    public static boolean isTradable(TypedContract contract) {
        return ContractFactory.getInstance().isTradable(contract
                .getBase());
    }

    /**
     * Returns the input when isListed holds, otherwise the provider's getInverse of the base,
     * rewrapped with the same type, or null.
     */
    public static TypedContract resolveListed(TypedContract contract) {
        if (isListed(contract)) {
            return contract;
        }
        Contract source = ContractFactory.getInstance().getProvider()
                .getInverse(contract.getBase());
        if (source == null) {
            return null;
        }
        return new TypedContract(source, contract.getType());
    }

    /**
     * The mirror of resolveListed: a contract that is not listed comes back unchanged, and a
     * listed one is swapped for the provider's getNext of its base.
     */
    public static TypedContract resolveUnlisted(TypedContract contract) {
        if (!isListed(contract)) {
            return contract;
        }
        Contract source = ContractFactory.getInstance().getProvider()
                .getNext(contract.getBase());
        if (source == null) {
            return null;
        }
        return new TypedContract(source, contract.getType());
    }

    /**
     * Checks identity, then nulls, then equals. Only when those checks give no answer are both
     * sides passed through deriveContract with mode 0 and the results compared.
     */
    public static boolean equalsIgnoringSession(TypedContract contract_a, TypedContract contract_b) {
        try {
            if (contract_a == contract_b) {
                return true;
            }
            if ((contract_a == null) ||
                    (contract_b == null)) {
                return false;
            }
            if (contract_a.equals(contract_b)) {
                return true;
            }
            Contract derived_a = deriveContract(contract_a, (byte) 0);
            TypedContract derived_b = deriveContract(contract_b, (byte) 0);
            // If either side cannot be derived, the two are treated as different.
            if ((derived_a == null) ||
                    (derived_b == null)) {
                return false;
            }
            return derived_a.equals(derived_b);
        } catch (Throwable t) {
            // An error is reported and the method falls through to false.
            ErrorReporter.report(t, ContractKeys.class, "equals ignoring session");
        }
        return false;
    }

    /**
     * Asks the factory to apply the given mode to the base. A null answer gives null. When the
     * factory returns the same base instance, the original TypedContract is reused instead of
     * creating a new wrapper. Errors are reported and give null.
     */
    public static TypedContract deriveContract(TypedContract contract, byte trading) {
        try {
            ContractFactory factory = ContractFactory.getInstance();
            Contract base = contract.getBase();
            Contract result = factory.applyMode(base, trading);
            if (result == null) {
                return null;
            }
            if (result == base) {
                return contract;
            }
            return new TypedContract(result, contract.getType());
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractKeys.class, "deriveContract");
        }
        return null;
    }

    /**
     * Returns the input when isPrimary holds, otherwise the provider's getAtm of the base with the
     * same type, or null.
     */
    public static TypedContract resolveAlternate(TypedContract contract) {
        if (isPrimary(contract)) {
            return contract;
        }
        Contract source = ContractFactory.getInstance().getProvider()
                .getAtm(contract.getBase());
        if (source == null) {
            return null;
        }
        return new TypedContract(source, contract.getType());
    }

    /**
     * Returns the input when isPrimary is false, otherwise the provider's getForward of the base
     * with the same type, or null.
     */
    public static TypedContract resolveOther(TypedContract contract) {
        if (!isPrimary(contract)) {
            return contract;
        }
        Contract source = ContractFactory.getInstance().getProvider()
                .getForward(contract.getBase());
        if (source == null) {
            return null;
        }
        return new TypedContract(source, contract.getType());
    }

    /**
     * Primary and secondary are separate factory tests, isNormalized and isRolling, so a contract
     * can pass both, one or neither.
     */
    public static boolean isPrimary(TypedContract contract) {
        Contract base = contract.getBase();
        return ContractFactory.getInstance().isNormalized(base);
    }

    public static boolean isSecondary(TypedContract contract) {
        Contract base = contract.getBase();
        return ContractFactory.getInstance().isRolling(base);
    }

}
