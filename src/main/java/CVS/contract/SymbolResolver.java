/*
 * Turns typed symbols into Contract objects by matching them against lookup lists built from
 * ExchangesData, and turns contracts back into display names; many other ContractService methods
 * forward to the ContractFactory's default provider. The lists hold all product keys, each
 * product's call names and each product's put names. They are built lazily on the first findByName
 * under the resolver's lock, and a RefreshBridge registered with the data source calls initLookup
 * again. Parsing peels characters off the right end: a Y index marker, a "-" or "!" count suffix,
 * a month code, trailing digits read as a year or an option timestamp, and a trailing C or P.
 */
package CVS.contract;

import CVS.quotes.ServerAPI;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.G.expression.Expression2;

import java.util.Iterator;

public class SymbolResolver implements ContractService {
    private ExchangesData symbolIndex;
    private ContractFactory provider;
    /**
     * All three lists stay null until the first findByName; contains treats a null list as empty,
     * so every lookup fails before then.
     */
    private ObjectList allSymbols;
    private ObjectList callSymbols;
    private ObjectList putSymbols;

    SymbolResolver(ContractFactory provider) {
        this.provider = provider;
    }

    /**
     * Replaces all three lists from the current contents of symbolIndex, so symbolIndex must
     * already be set.
     */
    final void initLookup() {
        ObjectList keys = new ObjectList();
        for (Iterator all = this.symbolIndex.iterateProductKeys(); all.hasNext();) {
            keys.add(all.next());
        }
        this.allSymbols = keys;
        this.callSymbols = this.buildCallKeys();
        this.putSymbols = this.buildPutKeys();
    }

    /**
     * One entry per product, in product order: the product's put name, or its code name when it
     * has none.
     */
    private ObjectList buildPutKeys() {
        ObjectList keys = new ObjectList();
        Iterator products = this.symbolIndex.iterateProducts();

        while (products.hasNext()) {
            Security product = (Security)products.next();
            String key = product.getNameFor(OptionType.P);
            if (key == null) {
                key = product.getCodeName();
            }

            keys.add(key);
        }

        return keys;
    }

    /**
     * Same as buildPutKeys, using each product's call name.
     */
    private ObjectList buildCallKeys() {
        ObjectList keys = new ObjectList();
        Iterator products = this.symbolIndex.iterateProducts();

        while(products.hasNext()) {
            Security product = (Security)products.next();
            String key = product.getNameFor(OptionType.C);
            if (key == null) {
                key = product.getCodeName();
            }

            keys.add(key);
        }

        return keys;
    }

    /**
     * Upper-cases the name, builds the lookup lists on first use, returns an exact product match
     * with no month or year, and otherwise parses the name; null returns null.
     */
    @Override
    public Contract findByName(String name) {
        if (name == null) {
            return null;
        } else {
            name = name.toUpperCase();
            // The lock makes sure that only one caller initializes the index and registers the
            // refresh listener.
            synchronized(this) {
                if (this.symbolIndex == null) {
                    this.symbolIndex = ExchangesData.getInstance();
                    this.initLookup();
                    this.symbolIndex.addListener(new RefreshBridge(this));
                }
            }

            if (this.containsSymbol(name, (String)null)) {
                return new Contract(this.symbolIndex.getProductBySide(name, (String)null), (FutureMonthCode)null, (YearCode)null);
            } else {
                return this.parseSymbol(name, (String)null);
            }
        }
    }

    @Override
    public Contract findByCode(String code) {
        return this.provider.getDefaultProvider().findByCode(code);
    }

    @Override
    public Contract findByKey(String key) {
        return this.provider.getDefaultProvider().findByKey(key);
    }

    /**
     * Joins the instrument name (for the option type when the contract is a ContractDetails), the
     * month code and the short year. For a resolvable contract with a non-zero quantity it adds a
     * positive count and the "!" separator, and for options it adds the option type and a
     * four-character timestamp.
     */
    @Override
    public String getDisplayName(Contract _contract) {
        if (_contract == null) {
            return null;
        } else {
            boolean isOption = _contract instanceof ContractDetails;
            String result = "";
            Security instrument = _contract.getInstrument();
            FutureMonthCode monthCode = _contract.getPricing();
            YearCode yearCode = _contract.getSettings();
            OptionType optionType = null;
            if (isOption) {
                optionType = ((ContractDetails)_contract).getOptionType();
            }

            if (instrument != null) {
                result = result + instrument.getNameFor(optionType);
            }

            if (monthCode != null) {
                result = result + monthCode.getCode();
            }

            if (yearCode != null) {
                result = result + yearCode.getShortYear();
            }

            ContractFactory factory = ContractFactory.getInstance();
            // The cast requires that canResolve holds only for CountedWrapper contracts.
            if (factory.canResolve(_contract) && !factory.isZeroQuantity(_contract)) {
                int count = ((CountedWrapper)_contract).count();
                if (count > 0) {
                    result = result + String.valueOf(count);
                }

                result = result + this.getSeparator();
            }

            String timestampText;
            if (isOption) {
                ContractDetails option = (ContractDetails)_contract;
                if (optionType != null) {
                    result = result + optionType;
                }

                // Padded on the left with zeros and cut to its first four characters: 25 becomes
                // "0025" and 123456 becomes "1234".
                timestampText = String.valueOf(option.getTimestamp());

                for(int i = timestampText.length(); i < 4; ++i) {
                    timestampText = "0" + timestampText;
                }

                if (timestampText.length() > 4) {
                    timestampText = timestampText.substring(0, 4);
                }

                result = result + timestampText;
            }

            return result;
        }
    }

    @Override
    public String getSymbol(Contract contract) {
        return this.provider.getDefaultProvider().getSymbol(contract);
    }

    @Override
    public String getCodeOf(Contract contract) {
        return this.provider.getDefaultProvider().getCodeOf(contract);
    }

    /**
     * Applies the Y index rule to an exact match, wraps any other exact match as a CountedWrapper,
     * and passes unknown names to parseSymbolFallback.
     */
    private Contract parseSymbol(String name, String _optType) {
        if (this.containsSymbol(name, _optType)) {
            String firstPart = name.substring(0, name.length() - 1);
            if (this.containsSymbol(firstPart, _optType) && name.substring(name.length() - 1).equals("Y")) {
                return new IndexContract(this.symbolIndex.getProductBySide(firstPart, _optType));
            } else {
                return new CountedWrapper(this.symbolIndex.getProductBySide(name, _optType));
            }
        } else {
            return this.parseSymbolFallback(name, _optType);
        }
    }

    /**
     * Parses a name recursively under one option side, where a null _optType means all product
     * keys. An unknown name shorter than two characters returns null.
     */
    private Contract parseSymbolFallback(String name, String _optType) {
        // A known name can still end with Y or a month code after a known prefix; otherwise it is
        // wrapped as a CountedWrapper.
        if (this.containsSymbol(name, _optType)) {
            String firstPart = name.substring(0, name.length() - 1);
            if (this.containsSymbol(firstPart, _optType)) {
                String lastPart = name.substring(name.length() - 1);
                if (lastPart.equals("Y")) {
                    return new IndexContract(this.symbolIndex.getProductBySide(firstPart, _optType));
                }

                if (FutureMonthCode.isValidCode(lastPart)) {
                    return new BookedContract(this.symbolIndex.getProductBySide(firstPart, _optType), new FutureMonthCode(lastPart), (YearCode)null);
                }
            }

            return new CountedWrapper(this.symbolIndex.getProductBySide(name, _optType));
        } else if (name.length() < 2) {
            return null;
        } else {
            String lastPart = name.substring(name.length() - 1);
            int index;
            // A trailing Y marks an index of the prefix; when the prefix is unknown, parsing
            // continues on it with the Y dropped.
            if (lastPart.equals("Y")) {
                String prefix = name.substring(0, name.length() - 1);
                if (this.containsSymbol(prefix, _optType)) {
                    return new IndexContract(this.symbolIndex.getProductBySide(prefix, _optType));
                } else {
                    return this.parseSymbolFallback(prefix, _optType);
                }
            } else if (this.isSuffixOperator(lastPart)) {
                // A "-" or "!" suffix ends a product plus an optional count. With "AB" known,
                // "AB3!" scans back past the 3, finds "AB" in the list and returns a
                // CountedWrapper with count 3.
                String body = name.substring(0, name.length() - 1);
                index = body.length();

                while(index > 0 && Character.isDigit(body.charAt(index - 1))) {
                    if (!this.containsSymbol(body.substring(0, index), _optType)) {
                        --index;
                        continue;
                    }

                    // When both the whole body and the body without its last digit are known, the
                    // shorter one wins. With "AB1" and "AB" both known, "AB1!" gives "AB" with
                    // count 1.
                    if (index == body.length() && this.containsSymbol(body.substring(0, index - 1), _optType)) {
                        --index;
                    }
                    break;
                }

                int count = 0;

                // With no trailing digits the substring is empty, parsing fails, and the count
                // stays 0.
                try {
                    count = Integer.parseInt(body.substring(index, body.length()));
                } catch (Throwable ignored) {
                }

                String itemPrefix = body.substring(0, index);
                if (this.containsSymbol(itemPrefix, _optType)) {
                    return new CountedWrapper(this.symbolIndex.getProductBySide(itemPrefix, _optType), count);
                } else {
                    return this.parseSymbolFallback(body, _optType);
                }
            } else {
                Contract securityy;
                // A trailing month code needs a known prefix, which becomes a contract for that
                // month with no year; an unknown prefix returns null.
                if (FutureMonthCode.isValidCode(lastPart)) {
                    String instrumentBase = name.substring(0, name.length() - 1);
                    if (this.containsSymbol(instrumentBase, _optType)) {
                        return new BookedContract(this.symbolIndex.getProductBySide(instrumentBase, _optType), new FutureMonthCode(lastPart), (YearCode)null);
                    } else {
                        return null;
                    }
                } else {
                    // Splits the name into a non-digit head and trailing digits; a name with no
                    // trailing digits, or made only of digits, returns null.
                    if (!lastPart.equals(OptionType.P.toString()) && !lastPart.equals(OptionType.C.toString())) {
                        for(index = name.length() - 1; index >= 0; --index) {
                            char ch = name.charAt(index);
                            if (ch < '0' || ch > '9') {
                                break;
                            }
                        }

                        if (index == name.length() - 1) {
                            return null;
                        } else if (index < 0) {
                            return null;
                        } else {
                            // The head is parsed on its own, and the digits are then read either
                            // as an option timestamp or as a year.
                            securityy = this.parseSymbolFallback(name.substring(0, index + 1), _optType);
                            if (securityy == null) {
                                return null;
                            } else if (securityy instanceof ContractDetails details) {
                                // For an option head, the digits become a strike timestamp through
                                // expandPrefix, and the option is rebuilt on the head's underlying
                                // contract.
                                long number = this.expandPrefix(securityy, name.substring(index + 1));
                                Contract prototype = details.getContract2();
                                if (prototype instanceof InstrumentHolder) {
                                    return new OptionContract((InstrumentHolder)prototype, details.getSettlement(), details.getOptionType(), number);
                                } else {
                                    return null;
                                }
                            } else {
                                boolean isContractInstrument = securityy instanceof InstrumentHolder;
                                if (isContractInstrument) {
                                    InstrumentHolder instrument = (InstrumentHolder)securityy;
                                    PlatformCenturyRule centuryRule = new PlatformCenturyRule(instrument.getInstrument());

                                    int year;
                                    // A digit string too long for an int falls back to its first
                                    // two digits, so "12345678901" gives year 12.
                                    try {
                                        year = Integer.parseInt(name.substring(index + 1));
                                    } catch (NumberFormatException e) {
                                        year = Integer.parseInt(name.substring(index + 1, index + 3));
                                    }

                                    return new BookedContract(securityy.getInstrument(), securityy.getPricing(), new YearCode(year, centuryRule));
                                } else {
                                    return securityy;
                                }
                            }
                        }
                    } else {
                        // A trailing C or P switches lookup to the call or put name lists for the
                        // rest of the name, and the result must be an InstrumentHolder.
                        securityy = this.parseSymbolFallback(name.substring(0, name.length() - 1), lastPart);
                        if (securityy == null) {
                            return null;
                        } else if (!(securityy instanceof InstrumentHolder)) {
                            return null;
                        } else {
                            InstrumentHolder instrument = (InstrumentHolder)securityy;
                            OptionType optionType = null;

                            try {
                                OptionType[] optionTypes = OptionType.values();

                                // Finds the OptionType whose text equals the suffix, which is
                                // always C or P here.
                                for(index = 0; index < optionTypes.length; ++index) {
                                    if (optionTypes[index].toString().equals(lastPart)) {
                                        optionType = optionTypes[index];
                                        break;
                                    }
                                }
                            } catch (Throwable t) {
                                ErrorReporter.report(t, SymbolResolver.class, "parse options type");
                            }

                            return new OptionContract(instrument, optionType, 0L);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null side checks all product keys, the C and P texts check the call or put names, and any
     * other side is never found.
     */
    private boolean containsSymbol(String _symbol, String _optType) {
        if (_optType == null) {
            return contains(this.allSymbols, _symbol);
        } else if (_optType.equals(OptionType.C.toString())) {
            return contains(this.callSymbols, _symbol);
        } else {
            return _optType.equals(OptionType.P.toString()) ? contains(this.putSymbols, _symbol) : false;
        }
    }

    /**
     * A linear equals scan; a null list counts as not found.
     */
    private static boolean contains(ObjectList keySet, Object object) {
        if (keySet == null) {
            return false;
        } else {
            return keySet.indexOfEqual(object) >= 0;
        }
    }

    /**
     * Used by getDisplayName after the count and accepted as a suffix by isSuffixOperator, so a
     * formatted count can be parsed back.
     */
    public String getSeparator() {
        return "!";
    }

    private boolean isSuffixOperator(String op) {
        return op.equals("-") || op.equals("!");
    }

    /**
     * Reads the digits as a number and returns the first linked option timestamp equal to it times
     * a power of ten; otherwise it multiplies by ten until the value reaches at least 1000. With
     * digits "25" and a linked 2500, it returns 2500; with no match, 7 becomes 7000 and 0 stays 0.
     */
    private long expandPrefix(Contract securityy, String str) {
        long result = Long.parseLong(str);
        if (securityy != null) {
            var contractsCache = ServerAPI.getInstance().getContractsHandler();
            ObjectListView queue = contractsCache.getLinkedContracts(securityy);

            for(int i = 0; i < queue.size(); ++i) {
                ContractDetails contract = (ContractDetails)queue.get(i);
                if (contract != null) {
                    long timestamp = contract.getTimestamp();

                    // The loop stops once base exceeds the timestamp, so only exact decimal
                    // extensions of the typed digits are matched.
                    for(long base = result; base > 0L && timestamp >= base; base *= 10L) {
                        if (timestamp == base) {
                            return timestamp;
                        }
                    }
                }
            }
        }

        while(result > 0L && result < 1000L) {
            result *= 10L;
        }

        return result;
    }

    @Override
    public Contract shift(Contract contract, int offset) {
        return this.getInverse(contract);
    }

    /**
     * A CountedWrapper is returned as is, a ComContract becomes a CountedWrapper of its instrument
     * with count 1, and anything else is returned unchanged.
     */
    @Override
    public Contract getInverse(Contract contract) {
        if (this.isIndex(contract)) {
            return contract;
        } else if (contract instanceof ComContract) {
            return new CountedWrapper(contract.getInstrument(), 1);
        } else {
            return contract;
        }
    }

    /**
     * Only a CountedWrapper that is also a ComContract is normalized by the factory; every other
     * contract comes back unchanged.
     */
    @Override
    public Contract getNext(Contract contract) {
        if (!this.isIndex(contract)) {
            return contract;
        } else if (contract instanceof ComContract) {
            return ContractFactory.getInstance().normalize(contract);
        } else {
            return contract;
        }
    }

    /**
     * Index here means a CountedWrapper, which is also the only type that getInverse and getNext
     * treat specially.
     */
    @Override
    public boolean isIndex(Contract contract) {
        return contract instanceof CountedWrapper;
    }

    @Override
    public boolean isSpread(Contract contract) {
        return false;
    }

    /**
     * A Tagged contract counts as expired, and a formula or strategy is expired when any non-null
     * leg is, checked recursively.
     */
    @Override
    public boolean isExpired(Contract contract) {
        if (contract instanceof Tagged) {
            return true;
        } else {
            int j;
            if (contract instanceof FormulaInstrument formulaContract) {
                ObjectListView legs = formulaContract.getOrderedLegs();

                for(j = 0; j < legs.size(); ++j) {
                    Contract leg = (Contract)legs.get(j);
                    if (leg != null && this.isExpired(leg)) {
                        return true;
                    }
                }
            }

            if (contract instanceof Strategy strategy) {
                ObjectListView legs = strategy.getLegs();

                for(j = 0; j < legs.size(); ++j) {
                    Contract leg = (Contract)legs.get(j);
                    if (leg != null && this.isExpired(leg)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * A ComContract maps to an IndexContract of its instrument. A formula is rebuilt leg by leg
     * with each leg replaced by its previous contract, and a single null leg makes the whole
     * result null. Any other contract returns null.
     */
    @Override
    public Contract getPrevious(Contract contract) {
        if (contract == null) {
            return null;
        } else if (contract instanceof ComContract) {
            return this.fromInstrument(contract.getInstrument());
        } else if (contract instanceof FormulaInstrument formulaContract) {
            String formula = formulaContract.getFormula();
            // The formula is parsed again, so renaming variables never changes the original
            // instrument's expression.
            Expression2 expression = new Expression2(formula);
            ObjectListView legs = formulaContract.getOrderedLegs();
            ObjectList newLegs = new ObjectList(legs.size());

            for(int i = 0; i < legs.size(); ++i) {
                Contract leg = (Contract)legs.get(i);
                Contract newLeg = this.getPrevious(leg);
                if (newLeg == null) {
                    return null;
                }

                newLegs.add(newLeg);
                // Each leg's variable is renamed right after its leg is replaced, so the
                // expression keeps matching newLegs in the same order.
                expression.renameVariable(leg.getName(), newLeg.getName());
            }

            return new FormulaInstrument(expression, newLegs);
        } else {
            return null;
        }
    }

    /**
     * Wraps a security as an IndexContract; null gives null.
     */
    @Override
    public Contract fromInstrument(Security security) {
        return security == null ? null : new IndexContract(security);
    }

    @Override
    public boolean isSameSeries(Contract a, Contract b) {
        return this.provider.getDefaultProvider().isSameSeries(a, b);
    }

    @Override
    public Contract withOffset(Contract fromMaturity, byte howMany) {
        return this.provider.getDefaultProvider().withOffset(fromMaturity, howMany);
    }

    /**
     * Both createLeg overloads differ only in the second parameter and are forwarded unchanged to
     * the factory's default provider.
     */
    @Override
    public ContractDetails createLeg(Contract contract2, OptionRoot optionStyle, DateTime settlement, OptionType optionType, long timestamp) {
        return this.provider.getDefaultProvider().createLeg(contract2, optionStyle, settlement, optionType, timestamp);
    }

    @Override
    public ContractDetails createLeg(Contract contract2, Maturity maturity, DateTime settlement, OptionType optionType, long timestamp) {
        return this.provider.getDefaultProvider().createLeg(contract2, maturity, settlement, optionType, timestamp);
    }

    @Override
    public Contract getAtm(Contract _contract) {
        return this.provider.getDefaultProvider().getAtm(_contract);
    }

    @Override
    public Contract getForward(Contract _contract) {
        return this.provider.getDefaultProvider().getForward(_contract);
    }

    @Override
    public boolean isTradable(Contract contract) {
        return this.provider.getDefaultProvider().isTradable(contract);
    }

    @Override
    public boolean isActive(Contract contract) {
        return this.provider.getDefaultProvider().isActive(contract);
    }
}
