/*
 * Models a synthetic instrument whose price is a formula over the symbols of other contracts.
 * buildInfo merges the legs' feeds, halted and active flags, book sources, notes and update times
 * into the Security given to the base class. The constructor then wraps each leg in a LegSlot
 * sorted into the formula's name order, and scans the formula's canonical text for per-symbol
 * coefficients to build WeightedLeg entries. Pricing runs as loadPriceRecord, then setting each
 * slot's value, then evaluate, then unlockLegs, and these synchronize on the instance. Labels,
 * tick symbol, currencies, exchange and time zone come from the legs, and several are computed
 * lazily and cached.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.Sorter;
import CVS.G.expression.Expression2;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class FormulaInstrument extends Contract implements ContractSource {
    /**
     * Parsed expression whose variable names are the leg symbols; evaluate writes its variable
     * values, so that shared state is touched only under the instance lock.
     */
    private Expression2 formula;
    /**
     * LegSlot per leg contract, sorted into the order of formula.copyNames(); loadPriceRecord
     * hands it out directly while unlocked, and orderedLegs reads it.
     */
    private ObjectList legs;
    /**
     * One WeightedLeg per formula name that ContractFactory resolves, in name order; names with no
     * contract are left out, so this can be shorter than legs.
     */
    private ObjectList weightedLegs;
    /**
     * True while a caller holds the shared legs view from loadPriceRecord; only unlockLegs, given
     * that same view, clears it.
     */
    private boolean legsLocked;
    /**
     * Filled lazily by buildName and buildFullName; only null triggers a rebuild, so an empty
     * string from buildLabel is kept once stored.
     */
    private String cachedLabel;
    private String cachedLongLabel;
    /**
     * Filled lazily by getDefaultCurrency and getCurrency, then kept for the instrument's life.
     */
    private Money cachedCurrency;
    private Money cachedPriceCurrency;
    /**
     * View over legs that yields each slot's Contract rather than the LegSlot.
     */
    private LegView orderedLegs;

    /**
     * Merges the legs into one Security. Time zone and precision come from the last non-null leg,
     * because each pass overwrites them. The price symbol is kept only when the legs agree on it
     * and the formula is not linear. Otherwise it is blank, which later makes getPriceSymbol
     * derive one through createPriceRecord.
     */
    private static Security buildInfo(Expression2 formula, ObjectList contracts) {
        // The canonical text in parentheses serves as the label, the short label and the display
        // label.
        String label = "(" + formula.getCanonicalForm() + ")";
        String shortLabel = label;
        String displayLabel = shortLabel;
        ObjectListView view = contracts.getView();
        String timeZoneId = null;
        byte precision = 0;
        for (int i = 0; i < view.size(); i++) {
            Contract security = (Contract) view.get(i);
            if (security != null) {
                timeZoneId = security.getTimeZoneId();
                precision = security.getInstrument().getPrecision();
            }
        }
        long updateTime = 0;
        // Distinct session notes of the legs, which the icon factory merges into one flag.
        HashSet noteSet = new HashSet(1);
        char symbol = ' ';
        boolean uniformSymbols = true;
        for (int i = 0; i < view.size(); i++) {
            Contract security = (Contract) view.get(i);
            if (symbol == ' ') {
                symbol = security.getPriceSymbol();
            } else if (symbol != security.getPriceSymbol()) {
                uniformSymbols = false;
            }
            updateTime = Math.max(updateTime, security.getInstrument().getUpdateTime());
            String note = security.getInstrument().getNote();
            if (note != null) {
                noteSet.add(note);
            }
        }
        if (!uniformSymbols || formula.isLinear()) {
            symbol = ' ';
        }
        String flag = ExchangesData.getInstance().getIconFactory().combineSessions(noteSet);
        double tickSize = PriceCodec.getUnit(symbol);
        Money priceHint = new Money(CurrencyCode.USD, 1.0d);
        // halted starts true and is ANDed, while active starts false and is ORed. The result is
        // halted only if every leg is, and active if any leg is. With no legs it stays halted and
        // inactive.
        boolean halted = true;
        boolean active = false;
        QuoteMode quoteFeed = QuoteMode.REALTIME;
        QuoteMode tradeFeed = QuoteMode.REALTIME;
        BookTypeSet sources = null;
        long lifetime = 0;
        for (int i = 0; i < view.size(); i++) {
            Contract security = (Contract) view.get(i);
            if (security != null) {
                Security instrument = security.getInstrument();
                halted = halted && instrument.isHalted();
                active = active || instrument.isActive();
                // One delayed leg makes the whole feed delayed, and lifetime becomes the largest
                // lifetime among the delayed legs; it stays 0 when all feeds are real-time.
                if (security.getInstrument().getQuoteFeed() == QuoteMode.DELAYED) {
                    quoteFeed = QuoteMode.DELAYED;
                    lifetime = Math.max(lifetime, security.getLifetime());
                }
                if (security.getInstrument().getTradeFeed() == QuoteMode.DELAYED) {
                    tradeFeed = QuoteMode.DELAYED;
                    lifetime = Math.max(lifetime, security.getLifetime());
                }
                BookTypeSet currentSource = instrument.getSource();
                // Book sources are intersected leg by leg, starting from the first leg's set; once
                // sources is null it stays null.
                if (i == 0) {
                    sources = currentSource;
                } else if (sources != null) {
                    sources = BookTypeSet.intersect(sources, currentSource);
                }
            }
        }
        return new MathParamCache(label, shortLabel, displayLabel, symbol, tickSize, quoteFeed, tradeFeed, lifetime, active, halted, sources, precision, timeZoneId, priceHint, updateTime, flag);
    }

    /**
     * Fills legs in the given contract order, then sorts them by the position of each contract's
     * toString in the formula's name list.
     */
    FormulaInstrument(Expression2 formula, ObjectList contracts) {
        super(buildInfo(formula, contracts), null, null);
        this.formula = formula;
        this.legs = new ObjectList(contracts.size());
        for (int i = 0; i < contracts.size(); i++) {
            Contract security = (Contract) contracts.get(i);
            LegSlot slot = new LegSlot(this, security);
            this.legs.add(slot);
        }
        SymbolOrderComparator symbolOrderComparator = new SymbolOrderComparator(this, formula);
        Sorter.sort(this.legs, symbolOrderComparator);
        // Coefficient scan: for each formula name, find its next occurrence in the canonical text
        // and read a signed numeric factor to its left, a leading minus, a factor to its right and
        // a divisor to its right. Example with text "2 * A - B / 4": A is found at index 4 with
        // '2' before the '*', which gives 2. B is found at index 8 after a '-', which gives -1,
        // and the following '/ 4' turns that into -0.25.
        String infixExpression = formula.getCanonicalForm();
        // lastPos moves past each matched symbol and past a consumed right-hand factor, so each
        // search starts after the previous match.
        int lastPos = 0;
        Vector symbols = formula.copyNames();
        this.weightedLegs = new ObjectList(symbols.size());
        for (int n = 0; n < symbols.size(); n++) {
            String symbol = (String) symbols.elementAt(n);
            Contract legContract = ContractFactory.getInstance().findContract(symbol);
            // A name with no known contract gets no WeightedLeg and leaves lastPos unchanged.
            if (legContract != null) {
                // NaN means no coefficient was found; it later selects the WeightedLeg constructor
                // that defaults to 1.0.
                double weight = Double.NaN;
                int pos = infixExpression.indexOf(symbol, lastPos);
                if (pos >= 0) {
                    lastPos = pos + symbol.length();
                    // a factor written before the symbol: "2 * SYM"
                    int mulPosLeft = -1;
                    // Skip whitespace to the left; only a '*' as the first non-blank character
                    // counts as a left-hand multiplication.
                    int leftScan = pos - 1;
                    while (true) {
                        if (leftScan < 0) {
                            break;
                        }
                        char ch = infixExpression.charAt(leftScan);
                        if (Character.isWhitespace(ch)) {
                            leftScan--;
                        } else {
                            if (ch == '*') {
                                mulPosLeft = leftScan;
                            }
                            break;
                        }
                    }
                    if (mulPosLeft >= 0) {
                        int wsLeft = -1;
                        // Walk left from the '*' over blanks, then over digits and dots; wsLeft
                        // ends at the first character of the number. Blanks are skipped only
                        // before the first digit, so "2 5 * A" reads just "5".
                        for (int wordEnd = mulPosLeft - 1; wordEnd >= 0; wordEnd--) {
                            char ch = infixExpression.charAt(wordEnd);
                            if (!Character.isWhitespace(ch) || wsLeft >= 0) {
                                if (!Character.isDigit(ch) && ch != '.') {
                                    break;
                                }
                                wsLeft = wordEnd;
                            }
                        }
                        if (wsLeft >= 0) {
                            // The number must start the text or follow a separator, so in "X2 * A"
                            // the '2' belongs to another token and is ignored.
                            boolean leftListSeparator = true;
                            if (wsLeft > 0 && !isSeparator(infixExpression.charAt(wsLeft - 1))) {
                                leftListSeparator = false;
                            }
                            if (leftListSeparator) {
                                String wordValue = infixExpression.substring(wsLeft, mulPosLeft).trim();
                                // A failed parse, such as a lone '.', leaves weight NaN.
                                try {
                                    weight = Double.parseDouble(wordValue);
                                } catch (Throwable e) {
                                }
                                // A '-' before the factor negates it; if the factor could not be
                                // parsed, the weight becomes -1.
                                boolean leftSign = false;
                                int signScan = wsLeft - 1;
                                while (true) {
                                    if (signScan < 0) {
                                        break;
                                    }
                                    char ch = infixExpression.charAt(signScan);
                                    if (Character.isWhitespace(ch)) {
                                        signScan--;
                                    } else {
                                        if (ch == '-') {
                                            leftSign = true;
                                        }
                                        break;
                                    }
                                }
                                if (leftSign) {
                                    if (Double.isNaN(weight)) {
                                        weight = -1.0d;
                                    } else {
                                        weight *= -1.0d;
                                    }
                                }
                            }
                        }
                    } else {
                        // With no left factor, a '-' directly before the symbol, as in "B - A",
                        // gives -1, so subtraction reads as a negative coefficient.
                        boolean leftSign = false;
                        int signScan = pos - 1;
                        while (true) {
                            if (signScan < 0) {
                                break;
                            }
                            char ch = infixExpression.charAt(signScan);
                            if (Character.isWhitespace(ch)) {
                                signScan--;
                            } else {
                                if (ch == '-') {
                                    leftSign = true;
                                }
                                break;
                            }
                        }
                        if (leftSign) {
                            weight = -1.0d;
                        }
                    }
                    // a factor written after the symbol: "SYM * 2"
                    int mulPosRight = -1;
                    // The search starts just past the symbol, since lastPos was set to its end.
                    int rightScan = lastPos;
                    while (true) {
                        if (rightScan >= infixExpression.length()) {
                            break;
                        }
                        char ch = infixExpression.charAt(rightScan);
                        if (Character.isWhitespace(ch)) {
                            rightScan++;
                        } else {
                            if (ch == '*') {
                                mulPosRight = rightScan;
                            }
                            break;
                        }
                    }
                    if (mulPosRight >= 0) {
                        int wsRight = -1;
                        // The first non-blank character after '*' must be a digit; a sign or a
                        // leading dot means there is no right factor.
                        int digitScan = mulPosRight + 1;
                        while (true) {
                            if (digitScan >= infixExpression.length()) {
                                break;
                            }
                            char ch = infixExpression.charAt(digitScan);
                            if (Character.isWhitespace(ch)) {
                                digitScan++;
                            } else {
                                if (Character.isDigit(ch)) {
                                    wsRight = digitScan;
                                }
                                break;
                            }
                        }
                        if (wsRight >= 0) {
                            // Extend over digits and dots to find the last character of the
                            // number.
                            int numberEnd = wsRight;
                            int endScan = wsRight + 1;
                            while (true) {
                                if (endScan >= infixExpression.length()) {
                                    break;
                                }
                                char ch = infixExpression.charAt(endScan);
                                if (!Character.isDigit(ch) && ch != '.') {
                                    break;
                                }
                                numberEnd = endScan;
                                endScan++;
                            }
                            // The character after the number must be a separator or the end of the
                            // text, so "A * 2B" is skipped.
                            boolean rightListSeparator = true;
                            if (numberEnd + 1 < infixExpression.length() && !isSeparator(infixExpression.charAt(numberEnd + 1))) {
                                rightListSeparator = false;
                            }
                            if (rightListSeparator) {
                                double rightValue = Double.NaN;
                                try {
                                    rightValue = Double.parseDouble(infixExpression.substring(wsRight, numberEnd + 1));
                                } catch (Throwable e) {
                                }
                                // A right factor multiplies any left factor or sign: "-2 * A * 3"
                                // gives -6.
                                if (!Double.isNaN(rightValue)) {
                                    if (Double.isNaN(weight)) {
                                        weight = rightValue;
                                    } else {
                                        weight *= rightValue;
                                    }
                                }
                            }
                            // The number is consumed even when the separator check rejected it, so
                            // the next name search starts after it.
                            lastPos = numberEnd + 1;
                        }
                    }
                    // a divisor written after the symbol: "SYM / 2"
                    int divPosRight = -1;
                    // This check looks right after the symbol, not after a right factor, so "A * 2
                    // / 4" finds '*' first and takes no divisor.
                    int divScan = pos + symbol.length();
                    while (true) {
                        if (divScan >= infixExpression.length()) {
                            break;
                        }
                        char ch = infixExpression.charAt(divScan);
                        if (Character.isWhitespace(ch)) {
                            divScan++;
                        } else {
                            if (ch == '/') {
                                divPosRight = divScan;
                            }
                            break;
                        }
                    }
                    if (divPosRight >= 0) {
                        int wordTerminator = -1;
                        boolean signedRight = false;
                        // Walk right over blanks, one optional '-', then digits and dots;
                        // wordTerminator ends at the divisor's last character.
                        for (int scanIndex = divPosRight + 1; scanIndex < infixExpression.length(); scanIndex++) {
                            char ch = infixExpression.charAt(scanIndex);
                            if (!Character.isWhitespace(ch) || wordTerminator >= 0) {
                                if (wordTerminator < 0 && !signedRight && ch == '-') {
                                    signedRight = true;
                                } else {
                                    if (!Character.isDigit(ch) && ch != '.') {
                                        break;
                                    }
                                    wordTerminator = scanIndex;
                                }
                            }
                        }
                        if (wordTerminator >= 0) {
                            boolean rightListSeparator = true;
                            if (wordTerminator + 1 < infixExpression.length() && !isSeparator(infixExpression.charAt(wordTerminator + 1))) {
                                rightListSeparator = false;
                            }
                            if (rightListSeparator) {
                                // The trimmed text between '/' and the number's end is parsed.
                                // With no earlier coefficient the weight starts at 1, so "A / 4"
                                // gives 0.25.
                                String divisorText = infixExpression.substring(divPosRight + 1, wordTerminator + 1).trim();
                                try {
                                    double divisor = Double.parseDouble(divisorText);
                                    if (Double.isNaN(weight)) {
                                        weight = 1.0d;
                                    }
                                    weight /= divisor;
                                } catch (Throwable e) {
                                }
                            }
                        }
                    }
                }
                // When no coefficient was found, the leg keeps WeightedLeg's default weight of
                // 1.0.
                WeightedLeg weightedLeg = Double.isNaN(weight) ? new WeightedLeg(this, legContract) : new WeightedLeg(this, legContract, weight);
                this.weightedLegs.add(weightedLeg);
            }
        }
        // orderedLegs wraps the already sorted legs list, so its order follows the formula names.
        this.orderedLegs = new LegView(this, this.legs);
        this.cachedLabel = null;
        this.cachedLongLabel = null;
    }

    /**
     * Characters that may border a coefficient number: whitespace, parentheses and the operators +
     * - * / %.
     */
    private boolean isSeparator(char c) {
        return Character.isWhitespace(c) || c == '(' || c == ')' || c == '+' || c == '-' || c == '*' || c == '/' || c == '%';
    }

    @Override
    public void release() {
        // A second call returns early, so the owned lists, view and formula are released only
        // once.
        if (isReleased2()) {
            return;
        }
        this.legs.release();
        this.weightedLegs.release();
        this.orderedLegs.release();
        this.formula.release();
        super.release();
    }

    /**
     * Returns the asset class shared by every leg, compared by reference, or null when the legs
     * differ or there are none. On an exception it reports the error and returns the value found
     * so far.
     */
    @Override
    public AssetClass getExchange() {
        AssetClass result = null;
        try {
            if (this.orderedLegs.size() > 0) {
                result = ((Contract) this.orderedLegs.first()).getExchange();
                for (int i = 1; i < this.orderedLegs.size(); i++) {
                    if (((Contract) this.orderedLegs.get(i)).getExchange() != result) {
                        return null;
                    }
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "Math - determine the asset class");
        }
        return result;
    }

    /** The formula text in canonical form. */
    public String getFormula() {
        return this.formula.getCanonicalForm();
    }

    /**
     * Contracts in formula-name order, read through the LegView.
     */
    public ObjectListView getOrderedLegs() {
        return this.orderedLegs;
    }

    /**
     * Coefficients parsed in the constructor, one per name that resolved to a contract.
     */
    public ObjectListView getWeightedLegs() {
        return this.weightedLegs.getView();
    }

    /**
     * Gives the caller slots to fill with variable values before evaluate. The first caller gets
     * the shared legs view and the lock. While the lock is held, later callers get fresh LegSlot
     * copies over the same contracts, so no caller writes into slots another is filling.
     */
    public synchronized ObjectListView loadPriceRecord() {
        if (this.legsLocked) {
            ObjectList legsCopy = new ObjectList(this.legs.size());
            for (int i = 0; i < this.legs.size(); i++) {
                LegSlot slot = (LegSlot) this.legs.get(i);
                Contract security = slot.getSecurity();
                legsCopy.add(new LegSlot(this, security));
            }
            return legsCopy.getView();
        }
        this.legsLocked = true;
        return this.legs.getView();
    }

    /**
     * Unlocks only when the view is the same object (==) as legs.getView(); passing back a copy
     * does nothing.
     */
    public synchronized void unlockLegs(ObjectListView view) {
        if (this.legs.getView() == view) {
            this.legsLocked = false;
        }
    }

    /**
     * Sets each formula variable, named by the contract's toString, to the value held in its slot,
     * then evaluates. It is synchronized because the formula's variable values are shared by all
     * callers.
     */
    public synchronized double evaluate(ObjectListView slots) {
        for (int i = 0; i < slots.size(); i++) {
            LegSlot slot = (LegSlot) slots.get(i);
            this.formula.setVariableValue(slot.getSecurity().toString(), slot.getWeight());
        }
        return this.formula.evaluate();
    }

    @Override
    public String buildDisplayName() {
        // The raw canonical formula, not cached.
        return buildLabel(false, false);
    }

    /**
     * Formula with symbols renamed to leg names, cached after the first build.
     */
    @Override
    public String buildName() {
        if (this.cachedLabel == null) {
            this.cachedLabel = buildLabel(true, false);
        }
        return this.cachedLabel;
    }

    /**
     * Formula with symbols replaced by leg descriptions, cached after the first build.
     */
    @Override
    public String buildFullName() {
        if (this.cachedLongLabel == null) {
            this.cachedLongLabel = buildLabel(true, true);
        }
        return this.cachedLongLabel;
    }

    /**
     * Renames variables in a fresh copy of the formula, so this.formula keeps its symbols. Returns
     * an empty string when any symbol has no contract or the lookup throws. Renames are collected
     * first and applied after the name enumeration ends, and only where the new text differs from
     * the symbol.
     */
    private String buildLabel(boolean canonical, boolean longForm) {
        String description;
        if (!canonical && !longForm) {
            return this.formula.getCanonicalForm();
        }
        Expression2 expression = new Expression2(this.formula.getCanonicalForm());
        Hashtable renamedVariables = new Hashtable();
        try {
            Enumeration symbolListEnumeration = expression.getNames();
            while (symbolListEnumeration.hasMoreElements()) {
                String symbol = (String) symbolListEnumeration.nextElement();
                Contract security = ContractFactory.getInstance().findContract(symbol);
                if (security == null) {
                    return "";
                }
                if (canonical && longForm) {
                    description = security.getDescription();
                } else if (canonical) {
                    description = security.getName();
                } else {
                    description = security.getDisplayName();
                }
                if (!symbol.equals(description)) {
                    renamedVariables.put(symbol, description);
                }
            }
        } catch (Throwable th) {
            return "";
        }
        Enumeration keys = renamedVariables.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            expression.renameVariable(key, (String) renamedVariables.get(key));
        }
        String result = expression.getCanonicalForm();
        // The temporary copy is released once its text has been read.
        expression.release();
        return result;
    }

    /**
     * A blank stored symbol is filled lazily from createPriceRecord and saved with setPriceValue,
     * so later calls read the stored value; buildInfo leaves the symbol blank for linear formulas.
     */
    @Override // CVS.contract.Contract
    public char getPriceSymbol() {
        char symbol = super.getPriceSymbol();
        if (symbol == ' ') {
            CharDoublePair record = createPriceRecord();
            if (record.getSymbol() != symbol) {
                setPriceValue(record.getSymbol(), record.getValue());
            }
            symbol = record.getSymbol();
        }
        return symbol;
    }

    /**
     * Linear formulas start from the base record's symbol ('0' when blank) and take whichever leg
     * symbol has the smallest tick unit. The result is then normalized to a digit symbol, and a
     * changed symbol is stored.
     */
    @Override // CVS.contract.Contract
    protected CharDoublePair createPriceRecord() {
        char symbol = ' ';
        double tickSize = Double.NaN;
        if (this.formula.isLinear()) {
            CharDoublePair origRec = super.createPriceRecord();
            try {
                char minSymbol = origRec.getSymbol();
                if (minSymbol == ' ') {
                    minSymbol = '0';
                }
                double minTickSize = PriceCodec.getUnit(minSymbol);
                ObjectListView ordered = getOrderedLegs();
                for (int i = 0; i < ordered.size(); i++) {
                    Contract security = (Contract) ordered.get(i);
                    char curSymbol = security.getPriceSymbol();
                    double curTickSize = PriceCodec.getUnit(curSymbol);
                    if (Double.compare(curTickSize, minTickSize) < 0) {
                        minSymbol = curSymbol;
                        minTickSize = curTickSize;
                    }
                }
                // A non-digit symbol becomes the digit equal to MathUtil.significantDecimals of
                // its tick: a count of 2 gives '2', and any count outside 0 to 9 gives '4'.
                if (minSymbol < '0' || minSymbol > '9') {
                    switch (MathUtil.significantDecimals(minTickSize)) {
                        case 0:
                            minSymbol = '0';
                            break;
                        case 1:
                            minSymbol = '1';
                            break;
                        case 2:
                            minSymbol = '2';
                            break;
                        case 3:
                            minSymbol = '3';
                            break;
                        case 4:
                            minSymbol = '4';
                            break;
                        case 5:
                            minSymbol = '5';
                            break;
                        case 6:
                            minSymbol = '6';
                            break;
                        case 7:
                            minSymbol = '7';
                            break;
                        case 8:
                            minSymbol = '8';
                            break;
                        case 9:
                            minSymbol = '9';
                            break;
                        default:
                            minSymbol = '4';
                            break;
                    }
                    minTickSize = PriceCodec.getUnit(minSymbol);
                }
                // When the built name contains '/', digit symbols '0' to '3' are raised to '4'.
                if (buildName().contains("/")) {
                    switch (minSymbol) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                            minSymbol = '4';
                            minTickSize = PriceCodec.getUnit(minSymbol);
                            break;
                    }
                }
                // Only a changed symbol is stored; an unchanged base record is returned without a
                // write.
                if (minSymbol != origRec.getSymbol()) {
                    origRec = new CharDoublePair(minSymbol, minTickSize);
                    storePriceRecord(origRec);
                }
            } catch (Throwable th) {
                ErrorReporter.report(th, getClass(), "Spread - get default tick for: " + this);
            }
            return origRec;
        }
        // Non-linear formulas choose the weighted leg with the smallest tick. The method falls
        // back to the base record if any leg has a blank symbol, if any weight is not a whole
        // number (0.25 fails, -2 passes), or if there are no weighted legs.
        ObjectListView weighted = getWeightedLegs();
        for (int i = 0; i < weighted.size(); i++) {
            WeightedLeg weightedSecurity = (WeightedLeg) weighted.get(i);
            Contract leg = weightedSecurity.getSecurity();
            char legSymbol = leg.getPriceSymbol();
            if (legSymbol == ' ') {
                return super.createPriceRecord();
            }
            double tick = leg.getTickSize();
            // Double.compare orders NaN above every number, so a leg with a real tick replaces an
            // earlier NaN tick.
            if (symbol == ' ') {
                symbol = legSymbol;
                tickSize = tick;
            } else if (Double.compare(tick, tickSize) < 0) {
                symbol = legSymbol;
                tickSize = tick;
            }
            double weight = weightedSecurity.getWeight();
            // Math.round returns a long; comparing it as a double catches fractional weights such
            // as 0.5.
            if (Double.isNaN(weight) || Double.compare(weight, Math.round(weight)) != 0) {
                symbol = ' ';
                tickSize = Double.NaN;
                break;
            }
        }
        if (symbol == ' ') {
            return super.createPriceRecord();
        }
        // If the chosen leg reported no tick, the unit is taken from the symbol.
        if (Double.isNaN(tickSize)) {
            tickSize = PriceCodec.getUnit(symbol);
        }
        return new CharDoublePair(symbol, tickSize);
    }

    /**
     * Returns the default currency shared by all legs, or USD 1.0 when they differ or there are no
     * legs. A null from the current choice lets the next leg's value take over. Computed once and
     * cached.
     */
    @Override // CVS.contract.Contract
    public Money getDefaultCurrency() {
        if (this.cachedCurrency == null) {
            Money currency = null;
            ObjectListView ordered = getOrderedLegs();
            for (int i = 0; i < ordered.size(); i++) {
                Contract security = (Contract) ordered.get(i);
                if (currency == null) {
                    currency = security.getDefaultCurrency();
                } else if (!currency.equals(security.getDefaultCurrency())) {
                    currency = null;
                    break;
                }
            }
            if (currency == null) {
                currency = new Money(CurrencyCode.USD, 1.0d);
            }
            this.cachedCurrency = currency;
        }
        return this.cachedCurrency;
    }

    /**
     * The legs' price currency when all agree, else the default currency; cached in the same way
     * as getDefaultCurrency.
     */
    @Override // CVS.contract.Contract
    public Money getCurrency() {
        if (this.cachedPriceCurrency == null) {
            Money currency = null;
            ObjectListView ordered = getOrderedLegs();
            for (int i = 0; i < ordered.size(); i++) {
                Contract security = (Contract) ordered.get(i);
                if (currency == null) {
                    currency = security.getCurrency();
                } else if (!currency.equals(security.getCurrency())) {
                    currency = null;
                    break;
                }
            }
            if (currency == null) {
                currency = getDefaultCurrency();
            }
            this.cachedPriceCurrency = currency;
        }
        return this.cachedPriceCurrency;
    }

    /**
     * The common time zone of the legs, or null on any mismatch; it is recomputed on every call.
     */
    @Override // CVS.contract.Contract
    protected String getTimeZoneId() {
        String timeZoneId = null;
        ObjectListView ordered = getOrderedLegs();
        for (int i = 0; i < ordered.size(); i++) {
            Contract security = (Contract) ordered.get(i);
            if (timeZoneId == null) {
                timeZoneId = security.getTimeZoneId();
            } else if (!timeZoneId.equals(security.getTimeZoneId())) {
                return null;
            }
        }
        return timeZoneId;
    }

    /**
     * The legs as contracts, in formula-name order.
     */
    @Override // CVS.contract.ContractSource
    public ObjectListView getContracts() {
        return getOrderedLegs();
    }
}
