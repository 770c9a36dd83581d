package CVS.contract;

/**
 * work with text representations of the bundles
 */
class SpreadFormatCodec {


    /**
     * try to parse the given text; a trailing ".OTC" mark, an exchange,
     * a settlement option and a category are recognized
     * <p/>
     * the interval part is accepted in lowercase/uppercase spelling
     * and with surrounding white spacing
     * <p/>
     * returns null if not parsed
     */
    public static Strategy parseStrategy(String str) {
        // A null input makes isParsable throw. This, like every other failure here, is swallowed
        // and gives null.
        try {
            if (false == isParsable(str)) {
                return null;
            }

            boolean isOtc = false;
            // The length check keeps a bare ".OTC" from being stripped to nothing. When OTC is
            // disabled, the suffix stays in the text and parsing goes on with it.
            if (str.length() > ".OTC".length() &&
                    OtcManager.getInstance().isEnabled() &&
                    str.endsWith(".OTC")) {
                isOtc = true;
                // remove it from string to continue parsing
                str = str.substring(0, str.length() - ".OTC".length());
            }

            Exchange exch = null;
            Quantity utp = null;

            // Suffixes are peeled off in order: exchange after the last dot, then the settlement
            // option token, then the bracketed category. What is left is the pure mnemonic.
            StrategyToken stok = StrategyParser.splitOnLastDot(str);
            if (stok.options != null) {
                exch = StrategyParser.findCommodityByName(stok.options);
            }

            str = stok.text;
            stok = StrategyParser.parseOptionToken(str);
            if (stok.options != null) {
                String possibleUtp = stok.options;
                utp = StrategyParser.parseContractKeyPadded(possibleUtp);
            }
            str = stok.text;


            stok = StrategyParser.parseBracketOptions(str);
            StrategyType cat = StrategyType.forCode(stok.options);

            Strategy ret = buildStrategy(stok.text, exch, utp, cat);
            // The result is replaced only if the manager is still enabled and the wrapper is
            // itself a Strategy. Otherwise the plain strategy is returned.
            if (isOtc) {
                OtcManager manager = OtcManager.getInstance();
                if (manager.isEnabled()) {
                    WrappedContract2 w = manager.createContract(ret);
                    if (w != null && w instanceof Strategy) {
                        ret = (Strategy) w;
                    }
                }
            }
            return ret;
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * same as above but without the OTC mark, splitting the exchange
     * off at the first dot
     */
    public static Strategy parseStrategySimple(String str) {
        try {
            if (!containsSeparator(str)) {
                return null;
            }

            Exchange exch = null;
            Quantity utp = null;

            // Unlike parseStrategy, the exchange is split at the first dot.
            StrategyToken stok = StrategyParser.splitOnFirstDot(str);
            if (stok.options != null) {
                exch = StrategyParser.findCommodityByName(stok.options);
            }
            str = stok.text;

            stok = StrategyParser.parseOptionToken(str);
            if (stok.options != null) {
                String possibleUtp = stok.options;
                utp = StrategyParser.parseContractKeyPadded(possibleUtp);
            }
            str = stok.text;

            stok = StrategyParser.parseBracketOptions(str);

            StrategyType cat = StrategyType.forCode(stok.options);

            return buildStrategy(stok.text, exch, utp, cat);
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * builds the strategy object given mnemonic + exchange
     * <p/>
     * mnemonic is assumed to be a pure strategy mnemonic (of format XXX:nP)
     */
    private static Strategy buildStrategy(String mnemonic, Exchange exch, Quantity utp, StrategyType category) {
        // Example: "XXX: 007 m" gives contract key "XXX" and interval "007 M". Provided "M" is a
        // period code, this leaves "007", and after the zeros are stripped the count is 7.
        try {
            String RATIO_SPACER = ":";

            // check binding of strategy
            int i = mnemonic.indexOf(RATIO_SPACER);
            // Only the first ':' binds; everything before it is the contract key.
            if (i < 0) {
                return null;
            }
            ContractFactory factory = ContractFactory.getInstance();

            // contract
            String contractKey = mnemonic.substring(0, i);
            if (exch != null) {
                contractKey = contractKey + "." + exch.getName();
            }
            Contract bind = factory.findContract(contractKey);
            if (bind == null) {
                return null;
            }
            // bind only to futures w/ valid pricing/settings
            if (!factory.isFuture(bind)) {
                return null;
            }
            if (bind.getPricing() == null || bind.getSettings() == null) {
                return null; // can not bind to invalid contracts
            }

            // read interval string
            String str = mnemonic.substring(i + RATIO_SPACER.length());
            // we should have something left to parse
            if (str == null || str.length() == 0) {
                return null;
            }

            // validate tenor + interval (Xm)
            str = str.toUpperCase().trim();
            // The period is the last character of the uppercased, trimmed interval.
            Period period = Period.fromCode(str.substring(str.length() - 1));
            if (period == null) {
                return null;
            }

            str = str.substring(0, str.length() - 1).trim();
            if (str.length() == 0) {
                return null;
            }

            // remove all leading zeros if needed
            int zeros = 0;
            while (str.charAt(zeros) == '0') {
                zeros++;
            }
            if (zeros > 0) {
                str = str.substring(zeros).trim();
            }

            if (str.length() == 0) {
                return null;
            }

            // Non-digits or an out-of-range number throw here and end in null. The count must be
            // at least 1.
            int count = Integer.parseInt(str);
            if (count < 1) {
                return null;
            }


            // add exchange if exists
            if (exch != null) {
                // The exchange is part of the cache key, so one mnemonic on different exchanges
                // maps to different instruments.
                mnemonic += "." + exch.getName();
            }
            // get instrument
            Instrument instrument = InstrumentCache2.getOrCreate(mnemonic, mnemonic, bind);
            if (instrument == null) {
                return null;
            }
            if (exch != null) {
                // mark the instrument as dirty
                instrument.markDirty();
            }

            Cadence s = new Cadence(period, count);
            Strategy strategy = new CadencedSeries(instrument, bind, s, category);
            // check if extras are attached here
            if (utp != null) {
                strategy = new SettledPosition(strategy, utp);
            }
            return strategy;
        } catch (Throwable ex) {
        }
        return null;
    }

    /**
     * quick check whether the given string may be parsed as a strategy:
     * it must contain the separator, neither as first nor as last character
     */
    public static boolean isParsable(String s) {
        // A null argument throws. ":5M" and "X:" are rejected, while "X:5M" passes.
        if (!s.contains(":")) {
            return false;
        }
        if (s.indexOf(":") == 0 ||
                s.lastIndexOf(":") == s.length() - 1) {
            return false;
        }
        return true;
    }

    public static boolean containsSeparator(String s) {
        return s.contains(":");
    }
}
