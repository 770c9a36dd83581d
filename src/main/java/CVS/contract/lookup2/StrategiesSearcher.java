package CVS.contract.lookup2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.PlatformCenturyRule;
import CVS.contract.Security;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.quotes.ContractConverter;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Turns a typed search pattern into matching strategies from the quote handler's strategy store.
 * Every step reports its own errors and falls back to an empty or unchanged result.
 */
public class StrategiesSearcher
    extends LifecycleObject {

    /**
     * Trailing characters that filterStrategies treats as "a leg follows here". A match must then
     * continue with one of them right after the filter.
     */
    private String[] separators = new String[] { ":", "|" };

    public StrategiesSearcher() {
        super();
    }

    @Override
    public void release() {
        if( isReleased2() ) {
            return;
        }

        super.release();
    }

    /**
     * Splits on spaces and '/'. Empty pieces from leading, trailing or repeated separators are
     * dropped: " ABC//MAR25 P100 " gives ABC, MAR25, P100. A null value is reported and gives an
     * empty list.
     */
    private ObjectList tokenize( String value ) {
        ObjectList tokens = new ObjectList();

        try {
            int prev = -1;
            for( int ii = 0; ii < value.length(); ii++ ) {
                char ch = value.charAt( ii );
                if( ( ch == ' ' ) || ( ch == '/' ) ) {
                    if( prev < 0 ) {
                        if( ii > 0 ) {
                            tokens.add( value.substring( 0, ii ) );
                        }
                    }
                    else if( ii > prev + 1 ) {
                        tokens.add( value.substring( prev + 1, ii ) );
                    }
                    prev = ii;
                }
            }

            if( prev < 0 ) {
                if( value.length() > 0 ) {
                    tokens.add( value );
                }
            }
            else if( value.length() > prev + 1 ) {
                tokens.add( value.substring( prev + 1 ) );
            }
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - tokenize search string" );
        }

        return( tokens );
    }

    /**
     * True only when the token names an exchange of asset class COM. A lookup failure counts as
     * false.
     */
    private boolean isExchangeToken( String value ) {
        boolean isExchange = false;

        try {
            ExchangesData eData = ExchangesData.getInstance();
            Exchange exch = eData.findExchangeByType( value, AssetClass.COM );

            return( exch != null );
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - is exchange token" );
        }

        return( isExchange );
    }

    /**
     * A type token is bracketed, for example "[X]". "[]" also qualifies.
     */
    private boolean isTypeToken( String value ) {
        boolean isType = false;

        try {
            isType = value.startsWith( "[" ) && value.endsWith( "]" );
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - is type token" );
        }

        return( isType );
    }

    private static String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

    /**
     * Exactly five characters: a three-letter month from MONTHS, in any case, then two digits.
     * "mar25" passes, "MAR2X" and "MARCH" do not.
     */
    private boolean isMmmYyToken( String value ) {
        boolean isMmmYy = false;

        try {
            if( value.length() != 5 ) {
                return( isMmmYy );
            }

            boolean isMonth = false;
            String mmm = value.substring( 0, 3 ).toUpperCase();

            for( int ii = 0; ii < MONTHS.length; ii++ ) {
                if( mmm.equals( MONTHS[ ii ] ) ) {
                    isMonth = true;
                    break;
                }
            }

            boolean isDigits = true;
            String yy = value.substring( 3 );
            for( int ii = 0; ii < yy.length(); ii++ ) {
                char ch = yy.charAt( ii );
                if( !Character.isDigit( ch ) ) {
                    isDigits = false;
                    break;
                }
            }

            return( isMonth && isDigits );
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - is MMMYY token" );
        }

        return( isMmmYy );
    }

    /**
     * P or C in any case, followed only by digits. "c1500" passes. A bare "P" or "C" also passes
     * because the digit loop never runs.
     */
    private boolean isStrikeToken( String value ) {
        boolean isStrike = false;

        try {
            String token = value.toUpperCase();
            if( !token.startsWith( "P" ) && !token.startsWith( "C" ) ) {
                return( isStrike );
            }

            boolean isDigits = true;

            for( int ii = 1; ii < token.length(); ii++ ) {
                char ch = token.charAt( ii );
                if( !Character.isDigit( ch ) ) {
                    isDigits = false;
                    break;
                }
            }

            return( isDigits );
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - is strike token" );
        }

        return( isStrike );
    }

    /**
     * Substring match against the upper-cased short name. The value is compared as given, so
     * letters must already be upper case to match. An empty value matches every product.
     */
    private ObjectList findSymbols( String value,
                                    Iterator iter ) {
        ObjectList ret = new ObjectList( 1 );
        try {
            while( iter.hasNext() ) {
                Security product = ( Security ) iter.next();
                if( product.getNameShort().toUpperCase().contains( value ) ) {
                    ret.add( product );
                }
            }
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - determine symbol" );
        }

        return( ret );
    }

    /**
     * Searches only that exchange's products when exch names a COM exchange, otherwise all
     * products. With several candidates, InstrumentComparator puts the most recently updated one
     * first.
     */
    private Security determineSymbol( String exch,
                                      String value ) {
        Security product = null;

        try {
            ExchangesData eData = ExchangesData.getInstance();

            Exchange exchange = null;
            if( exch != null ) {
                exchange = eData.findExchangeByType( exch, AssetClass.COM );
            }

            ObjectList products = null;

            if( exchange != null ) {
                ObjectList prods = eData.getProductsForExchange( exchange );
                if( prods != null ) {
                    products = findSymbols( value, prods.iterator() );
                    prods.release();
                }
            }
            else {
                products = findSymbols( value, eData.iterateProducts() );
            }

            if( products != null ) {
                if( products.size() > 1 ) {
                    Sorter.sort( products, new InstrumentComparator( this ) );
                }
                product = ( Security ) products.first();
                products.release();
            }
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - determine symbol" );
        }

        return( product );
    }

    /**
     * Relies on the caller having checked isMmmYyToken. The month number is the position in MONTHS
     * plus one: JAN gives 1, DEC gives 12.
     */
    private FutureMonthCode determineMonth( String value ) {
        FutureMonthCode month = null;

        try {
            if( value.length() != 5 ) {
                return( month );
            }

            String mmm = value.substring( 0, 3 ).toUpperCase();

            for( int ii = 0; ii < MONTHS.length; ii++ ) {
                if( mmm.equals( MONTHS[ ii ] ) ) {
                    return( new FutureMonthCode( ii + 1 ) );
                }
            }
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - determine month" );
        }

        return( month );
    }

    /**
     * Parses the last two characters ("MAR25" gives 25) and leaves the century to the product's
     * PlatformCenturyRule. Non-digits are reported and give null.
     */
    private YearCode determineYear( String value,
                                    PlatformCenturyRule century ) {
        YearCode year = null;

        try {
            if( value.length() != 5 ) {
                return( year );
            }

            String yy = value.substring( 3 );
            int inty = Integer.parseInt( yy );

            year = new YearCode( inty, century );
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - determine year" );
        }

        return( year );
    }

    /**
     * The symbol, then the dates and strikes in typed order, then the type. A ':' goes before
     * every date except the first token and between two consecutive strikes. A strike right after
     * a date has no separator: MAR25, P100, P110 gives symbol, month code, year, "P100:P110".
     */
    private String buildStrategyRepr( Security product,
                                      ObjectListView tokens,
                                      String type ) {
        StringBuilder strategy = StringBuilderPool.borrow();

        try {
            strategy.append( product.getSymbol() );

            if( ( tokens != null ) && ( tokens.size() > 0 ) ) {
                PlatformCenturyRule century = new PlatformCenturyRule( product );

                for( int ii = 0; ii < tokens.size(); ii++ ) {
                    String token = ( String ) tokens.get( ii );
                    if( isMmmYyToken( token ) ) {
                        if( ii > 0 ) {
                            strategy.append( ':' );
                        }

                        FutureMonthCode month = determineMonth( token );
                        if( month != null ) {
                            strategy.append( month.getCode() );

                            YearCode year = determineYear( token, century );
                            if( year != null ) {
                                strategy.append( year.getShortYear() );
                            }
                        }
                    }
                    else if( isStrikeToken( token ) ) {
                        if( ( ii > 0 ) && isStrikeToken( ( String ) tokens.get( ii - 1 ) ) ) {
                            strategy.append( ':' );
                        }

                        strategy.append( token );
                    }
                }
            }

            if( type != null ) {
                strategy.append( type );
            }
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - build strategy repr" );
        }

        // Take the string before the builder goes back to the pool; it is not touched after
        // recycle.
        String ret = strategy.toString();
        StringBuilderPool.recycle( strategy );

        return( ret );
    }

    /**
     * Reads an optional leading exchange, an optional trailing [type] and a trailing run of date
     * and strike tokens. The remaining tokens, joined by single spaces, are the symbol search. If
     * no product is found, the input is returned unchanged.
     */
    private String changeSearchString( String value ) {
        String result = value;

        try {
            ObjectList tokens = tokenize( value );

            String exch = null;
            String token = ( String ) tokens.first();

            if( ( token != null ) && isExchangeToken( token ) ) {
                tokens.removeRange( 0, 1 );
                exch = token;
            }

            String type = null;
            token = ( String ) tokens.last();

            if( ( token != null ) && isTypeToken( token ) ) {
                tokens.removeRange( tokens.size() - 1, 1 );
                type = token;
            }

            ObjectList dateTokens = new ObjectList( tokens.size() );

            // Collects from the end and stops at the first token that is neither a date nor a
            // strike. A date in the middle therefore stays part of the symbol text. The reverse
            // below restores typed order.
            while( ( token = ( String ) tokens.last() ) != null ) {
                if( isMmmYyToken( token ) || isStrikeToken( token ) ) {
                    dateTokens.add( token );
                    tokens.removeRange( tokens.size() - 1, 1 );

                    continue;
                }

                break;
            }

            dateTokens.reverse();

            StringBuilder symbols = StringBuilderPool.borrow();

            for( int ii = 0; ii < tokens.size(); ii++ ) {
                token = ( String ) tokens.get( ii );

                if( ii > 0 ) {
                    symbols.append( ' ' );
                }

                symbols.append( token );
            }

            String symbol = symbols.toString();
            StringBuilderPool.recycle( symbols );

            Security product = determineSymbol( exch, symbol );
            if( product != null ) {
                result = buildStrategyRepr( product, dateTokens.getView(), type );
            }

            dateTokens.release();
            tokens.release();
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - change search string" );
        }

        return( result );
    }

    /**
     * Finds the strategies matching the pattern; unless all flags are set,
     * only the kinds of strategies whose flag is set are returned.
     */
    public ObjectList searchStrategies( SearchType searchType,
                                        String pattern,
                                        boolean futures,
                                        boolean fops,
                                        boolean calendars,
                                        boolean stocks ) {
        ObjectList strategies = new ObjectList();

        try {
            if( searchType == SearchType.QUOTED_INSTRUMENT_THAT_CONTAIN ) {
                // Only quoted-instrument searches are rewritten. Starts-with searches use the
                // pattern as typed.
                pattern = changeSearchString( pattern );
            }

            ContractFactory cFactory = ContractFactory.getInstance();

            String strategy = pattern;
            Contract contract = null;

            // Finds the longest prefix of the pattern that resolves to a contract, dropping one
            // trailing character per try. "ABCZ5:X" tries "ABCZ5:X", then "ABCZ5:", then "ABCZ5".
            // If nothing resolves, strategy ends empty and contract stays null.
            while( strategy.length() > 0 ) {
                contract = cFactory.findContract( strategy );

                if( contract != null ) {
                    break;
                }

                strategy = strategy.substring( 0, strategy.length() - 1 );
            }

            // A "{" marks the GUI form. The resolved contract is converted to API form and its
            // instrument's strategies go to filterStrategies, whose result, possibly null, is
            // returned as is. Otherwise the search falls through to the prefix path below.
            if( pattern.contains( "{" ) ) {
                contract = ContractConverter.toApi( contract );

                if( contract != null ) {
                    ObjectListView strats = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache()
                            .getStrategiesForSymbol( contract.getInstrument() );

                    if( strats != null ) {
                        return( filterStrategies( pattern, strats ) );
                    }
                }
            }

            // The text past the resolved prefix: for "ABCZ5:X" with "ABCZ5" resolved, the suffix
            // is ":X".
            String suffix = ( pattern.length() > 0 ) ? pattern.substring( strategy.length() ) : "";
            Security product = null;

            if( contract != null ) {
                // The contract's own name replaces the typed prefix, so matching uses the
                // canonical spelling plus the typed suffix.
                strategy = contract.getName();

                // The product comes from the first leg of a strategy, or from the first operand of
                // a formula, going one level further into that operand's first leg when it is a
                // strategy.
                if( cFactory.isStrategy( contract ) ) {
                    contract = ( Contract ) cFactory.asStrategy( contract ).getLegs().first();
                    if( contract != null ) {
                        product = contract.getInstrument();
                    }
                }
                else if( cFactory.isFormula( contract ) ) {
                    contract = ( Contract ) cFactory.asFormula( contract ).getOrderedLegs().first();
                    if( contract != null ) {
                        if( cFactory.isStrategy( contract ) ) {
                            contract = ( Contract ) cFactory.asStrategy( contract ).getLegs().first();
                            if( contract != null ) {
                                product = contract.getInstrument();
                            }
                        }
                        else {
                            product = contract.getInstrument();
                        }
                    }
                }
                else {
                    product = contract.getInstrument();
                }
            }

            if( product != null ) {
                ObjectListView view = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().getStrategiesForSymbol( product );

                strategy += suffix;
                strategies.ensureCapacity( view.size() );

                for( Iterator it = view.iterator(); it.hasNext(); ) {
                    Strategy strat = ( Strategy ) it.next();
                    strat = ContractConverter.convertStrategyToGui( strat );

                    if( !strat.getName().startsWith( strategy ) ) {
                        continue;
                    }

                    // With every flag set, no classification is needed and each name match is
                    // kept.
                    if( futures && fops && calendars && stocks ) {
                        strategies.add( strat );

                        continue;
                    }

                    // Precedence is calendar, then equity option, then futures, then futures
                    // options. futs holds only when every leg is a future; fos holds when any
                    // non-future leg is an option, so a future-plus-option mix counts as an option
                    // strategy. A strategy that fits none of these is kept whatever the flags.
                    boolean isCalendar = Strategies.isBundle( strat );
                    boolean isStock = Strategies.isEquityOption( strat );
                    boolean futs = false;
                    boolean fos = false;

                    if( !isCalendar && !isStock ) {
                        futs = true;

                        ObjectListView legs = strat.getLegs();

                        for( int ii = 0; ii < legs.size(); ii++ ) {
                            contract = ( Contract ) legs.get( ii );

                            if( !cFactory.isFuture( contract ) ) {
                                futs = false;

                                if( cFactory.isOption( contract ) ) {
                                    fos = true;
                                }
                            }
                        }
                    }

                    if( isCalendar ) {
                        if( calendars ) {
                            strategies.add( strat );
                        }

                        continue;
                    }

                    if( isStock ) {
                        if( stocks ) {
                            strategies.add( strat );
                        }

                        continue;
                    }

                    if( futs ) {
                        if( futures ) {
                            strategies.add( strat );
                        }

                        continue;
                    }

                    if( fos ) {
                        if( fops ) {
                            strategies.add( strat );
                        }

                        continue;
                    }

                    strategies.add( strat );
                }
            }
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - Strategies Pane - search strategies" );
        }

        return( strategies );
    }

    /**
     * Store strategies whose name starts with the normalized filter, without duplicates. Returns
     * null for an empty filter or an empty store list.
     */
    private ObjectList filterStrategies( String filter,
                                         ObjectListView strategies ) {
        if( ( filter.length() == 0 ) || ( strategies.size() == 0 ) ) {
            return( null );
        }

        // Decided before any trimming. Each strategy is then converted to GUI form before its name
        // is compared.
        boolean gui = filter.contains( "{" );

        String separator = null;
        // Strips one trailing ':' or '|' and remembers it: "ABC:" becomes "ABC" with separator
        // ":".
        for( int ii = 0; ii < separators.length; ii++ ) {
            String sep = separators[ ii ];

            if( filter.endsWith( sep ) ) {
                filter = filter.substring( 0, filter.length() - sep.length() );
                separator = sep;

                break;
            }
        }

        ContractFactory cFactory = ContractFactory.getInstance();

        // The separator only counts if the rest resolves to a contract with nonzero quantity.
        // Otherwise the filter is treated as a plain prefix.
        if( separator != null ) {
            Contract strategy = cFactory.findContract( filter );
            if( ( strategy == null ) || cFactory.isZeroQuantity( strategy ) ) {
                separator = null;
            }
        }

        String upFilter = null;

        if( separator != null ) {
            upFilter = filter.toUpperCase();
        }
        else {
            // Rebuilds the filter leg by leg. StringTokenizer drops empty legs, so "A::B" becomes
            // "A:B". A known leg becomes its contract name, and a bracketed suffix is kept in
            // upper case.
            StringBuilder sb = new StringBuilder();
            StringTokenizer br = new StringTokenizer( filter, ":" );

            while( br.hasMoreTokens() ) {
                String token = br.nextToken();
                if( sb.length() > 0 ) {
                    sb.append( ":" );
                }

                Contract strategy = cFactory.findContract( token );
                if( strategy != null ) {
                    String name = strategy.getName();
                    try {
                        // If the resolved name ends differently from the typed leg, the typed leg
                        // is used in upper case instead. An empty name throws here, is reported,
                        // and is used as is.
                        if( name.charAt( name.length() - 1 ) != token.charAt( token.length() - 1 ) ) {
                            name = token.toUpperCase();
                        }
                    }
                    catch( Throwable e ) {
                        ErrorReporter.report( e, getClass(), "filter strategies - compare token with the parsed leg" );
                    }

                    sb.append( name );
                }
                else {
                    int index = token.indexOf( "[" );
                    if( index >= 0 ) {
                        String name = token.substring( 0, index );
                        Contract contract = cFactory.findContract( name );

                        if( contract != null ) {
                            sb.append( contract.getName() );
                        }
                        else {
                            sb.append( name );
                        }

                        sb.append( token.substring( index ).toUpperCase() );
                    }
                    else {
                        sb.append( token.toUpperCase() );
                    }
                }
            }

            // A ':' still left after the separator strip (for example from "A::") is kept.
            if( filter.endsWith( ":" ) ) {
                sb.append( ":" );
            }

            upFilter = sb.toString();
        }

        // Drops trailing digits that name resolution added beyond the typed text: typed "ABCZ"
        // resolving to "ABCZ5" is trimmed back to "ABCZ".
        while( ( upFilter.length() > 0 ) &&
               Character.isDigit( upFilter.charAt( upFilter.length() - 1 ) ) &&
               ( filter.charAt( filter.length() - 1 ) != upFilter.charAt( upFilter.length() - 1 ) ) ) {
            upFilter = upFilter.substring( 0, upFilter.length() - 1 );
        }

        ObjectList matches = new ObjectList();

        for( int ii = 0; ii < strategies.size(); ii++ ) {
            Strategy strategy = ( Strategy ) strategies.get( ii );

            try {
                if( gui ) {
                    strategy = ContractConverter.convertStrategyToGui( strategy );
                }

                if( strategy.getName().startsWith( upFilter ) ) {
                    boolean add = true;

                    // With a separator, "ABC:" matches "ABC:…" or "ABC|…" but not "ABCD…".
                    if( separator != null ) {
                        add = false;

                        String name = strategy.getName().substring( upFilter.length() );

                        for( int jj = 0; jj < separators.length; jj++ ) {
                            String sep = separators[ jj ];

                            if( name.startsWith( sep ) ) {
                                add = true;

                                break;
                            }
                        }
                    }

                    int index = -1;
                    if( add ) {
                        // Equal strategies, compared after any GUI conversion, are kept once, at
                        // their first position.
                        index = matches.indexOfEqual( strategy );
                        add = ( index < 0 );
                    }

                    if( add ) {
                        matches.add( strategy );
                    }
                }
            }
            catch( Throwable e ) {
                // One failing strategy is reported and skipped; the others are still checked.
                ErrorReporter.report( e, getClass(), "Strategies lookup - filter: " + strategy + " for: " + filter );
            }
        }

        return( matches );
    }

}
