/*
 * Gathers the static helpers that prepare margin queries on an order-entry FIX session: which
 * session types support them, which client tags go on a message, which socket address to connect
 * to, and which account fields to request. The session type (FeedSource) drives nearly every
 * choice, with PTS, QOR and QST_FIX handled as one group and RTH handled on its own. The static
 * initializer builds a client-identity string and four fixed two-column grids of account fields
 * once at class load, and addClientTags reads that string when the settings carry no client info.
 * The methods keep no state between calls.
 */
package CVS.fix.orderentry;

import CVS.AppVersion;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.fix.codes.FixMessageBase;
import CVS.fix.codes.FixTag;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.order.text.OeDefaults;
import CVS.r.order.AccountSettings;
import CVS.r.order.ClientInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static CVS.order.AccountField.*;

public class MarginRequestHelper {

    /**
     * Client-identity text shaped as "<version type> <full version> [<release date>]".
     * addClientTags sends it as the text tag when the settings carry no client info.
     */
    public static final String userAgent;
    /**
     * Each grid has rows of exactly two account-field cells, and null marks an empty cell. Row
     * counts are 10 for legacy, 8 for standard, 12 for extended and 11 for compact.
     */
    public static final CellGrid legacyFieldPairs, standardFieldPairs;
    public static final CellGrid extendedFieldPairs, compactFieldPairs;

    static {
    	// The version parts are joined in a fixed order with a space and square brackets. With a
    	// version type "X", full version "1.2" and release date "D", the result is "X 1.2 [D]".
    	StringBuilder tmpBuf = new StringBuilder();
          tmpBuf.append(AppVersion.getVersionType());
          tmpBuf.append(' ');
          tmpBuf.append(AppVersion.getFullVersion());
          tmpBuf.append(" [");
          tmpBuf.append(AppVersion.getReleaseDate());
          tmpBuf.append(']');
        userAgent = tmpBuf.toString();

        // Legacy layout includes the option premium rows, and its right column carries
        // NET_OPTION_VALUE. The null leaves the cell beside POTENTIAL_OPTION_PREMIUM_PURCHASE
        // empty.
        legacyFieldPairs = new CellGrid(new AccountField[][] {
            { CURRENT_INITIAL_MARGIN, CURRENT_MAINTENANCE_MARGIN },
            { CURRENT_INITIAL_MARGIN_INCL_ORDERS, CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS },
            { POTENTIAL_OPTION_PREMIUM_PURCHASE, null },
            { SOD_ENDING_BALANCE, MTM_TOTAL_OPEN_TRADE_EQUITY },
            { INTRADAY_COMMISSIONS_APPLIED, MTM_TOTAL_ACCOUNT_EQUITY },
            { INTRADAY_FEES_APPLIED, NET_OPTION_VALUE },
            { NET_CASH_OPERATIONS, SECURITIES_ON_DEPOSIT },
            { GROSS_FUTURES_PROFIT_LOSS, NET_LIQUIDATION_VALUE },
            { NET_OPTION_PREMIUM, MARGIN_CREDIT },
            { MTM_ENDING_BALANCE, PURCHASING_POWER }
        });

        // Standard layout is the legacy one without the option premium rows and NET_OPTION_VALUE,
        // so it has no empty cells.
        standardFieldPairs = new CellGrid(new AccountField[][] {
            { CURRENT_INITIAL_MARGIN, CURRENT_MAINTENANCE_MARGIN },
            { CURRENT_INITIAL_MARGIN_INCL_ORDERS, CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS },
            { SOD_ENDING_BALANCE, MTM_TOTAL_OPEN_TRADE_EQUITY },
            { INTRADAY_COMMISSIONS_APPLIED, MTM_TOTAL_ACCOUNT_EQUITY },
            { INTRADAY_FEES_APPLIED, SECURITIES_ON_DEPOSIT },
            { NET_CASH_OPERATIONS, NET_LIQUIDATION_VALUE },
            { GROSS_FUTURES_PROFIT_LOSS, MARGIN_CREDIT },
            { MTM_ENDING_BALANCE, PURCHASING_POWER }
        });

        // Extended layout adds the equity fields to the legacy set, and the leading null in the
        // last row leaves room for EQUITIES_PURCHASING_POWER.
        extendedFieldPairs = new CellGrid(new AccountField[][] {
            { CURRENT_INITIAL_MARGIN, CURRENT_MAINTENANCE_MARGIN },
            { CURRENT_INITIAL_MARGIN_INCL_ORDERS, CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS },
            { POTENTIAL_OPTION_PREMIUM_PURCHASE, POTENTIAL_EQUITY_PURCHASE },
            { SOD_ENDING_BALANCE, MTM_TOTAL_OPEN_TRADE_EQUITY },
            { INTRADAY_COMMISSIONS_APPLIED, EQUITIES_MARKET_VALUE },
            { INTRADAY_FEES_APPLIED, MTM_TOTAL_ACCOUNT_EQUITY },
            { NET_CASH_OPERATIONS, NET_OPTION_VALUE },
            { GROSS_FUTURES_PROFIT_LOSS, SECURITIES_ON_DEPOSIT },
            { NET_OPTION_PREMIUM, NET_LIQUIDATION_VALUE },
            { EQUITIES_PURCHASE_SALE, MARGIN_CREDIT },
            { MTM_ENDING_BALANCE, PURCHASING_POWER },
            { null, EQUITIES_PURCHASING_POWER },
        });

        // Compact layout keeps the equity fields but drops the option premium and option value
        // fields. Its nulls leave empty cells beside POTENTIAL_EQUITY_PURCHASE and
        // EQUITIES_PURCHASE_SALE.
        compactFieldPairs = new CellGrid(new AccountField[][] {
            { CURRENT_INITIAL_MARGIN, CURRENT_MAINTENANCE_MARGIN },
            { CURRENT_INITIAL_MARGIN_INCL_ORDERS, CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS },
            { null, POTENTIAL_EQUITY_PURCHASE },
            { SOD_ENDING_BALANCE, MTM_TOTAL_OPEN_TRADE_EQUITY },
            { INTRADAY_COMMISSIONS_APPLIED, EQUITIES_MARKET_VALUE },
            { INTRADAY_FEES_APPLIED, MTM_TOTAL_ACCOUNT_EQUITY },
            { NET_CASH_OPERATIONS, SECURITIES_ON_DEPOSIT },
            { GROSS_FUTURES_PROFIT_LOSS, NET_LIQUIDATION_VALUE },
            { EQUITIES_PURCHASE_SALE, null },
            { MTM_ENDING_BALANCE, MARGIN_CREDIT },
            { PURCHASING_POWER, EQUITIES_PURCHASING_POWER },
        });
    }

    /**
     * Both query types give the same answer: true only for PTS, QOR or QST_FIX. A null or unlisted
     * query type, or a null session type, gives false.
     */
    static boolean supportsMarginCheck(
      MarginQueryType queryType,
      FeedSource      sessionType
    ) {
        if ( queryType == MarginQueryType.CHECK_TICKET_MARGING ) {
            return sessionType == FeedSource.PTS || sessionType == FeedSource.QOR ||
                            sessionType == FeedSource.QST_FIX;
        } else if ( queryType == MarginQueryType.INITIAL_MARGINS ) {
            return sessionType == FeedSource.PTS || sessionType == FeedSource.QOR ||
                            sessionType == FeedSource.QST_FIX;
        }
        return false;
    }


    /**
     * Sets tags on the given message and returns that same instance, so calls can be chained.
     * Every mode gets the provider tag. The client-identity tags go only to PTS, QOR and QST_FIX,
     * RTH gets only its configured text, and any other mode gets just the provider tag.
     */
    static FixMessageBase
    addClientTags(
      FixMessageBase message, AccountSettings settings, InetAddress inetAddress
    )
    {
        // The provider value is rendered from the session mode through OeDefaults.boldRenderer.
        // The mode is then read a second time for the branching below.
        String oeProvider = OeDefaults.boldRenderer.formatOrderCancel(settings.getMode());
        message.setField(FixTag.CVS_TAG_OE_PROVIDER, (Object) oeProvider);

        FeedSource sessionType = settings.getMode();
        if ( sessionType == FeedSource.PTS || sessionType == FeedSource.QOR ||
            sessionType == FeedSource.QST_FIX ) {
            // Every identity value starts as null, and each one is sent only if some source below
            // gives it non-blank text.
            String hostName = null, localAddress = null;
            String publicAddress = null, locale = null, userAgent = null;

            // Client info from the settings takes priority over the socket address and the
            // built-in defaults. Without it, publicAddress stays null, so the public IP tag is
            // never set.
            ClientInfo clientInfo = settings.getExtraOptions();
            if ( clientInfo != null ) {
                hostName = clientInfo.getHostName();
                localAddress = clientInfo.getHostAddress();
                publicAddress = clientInfo.getPublicAddress();
                userAgent = clientInfo.getClientName();
                locale = clientInfo.getLocale();
            } else {
                // inetAddress may be null. In that case neither the host name tag nor the local IP
                // tag is set.
                if (inetAddress != null) {
                    hostName = inetAddress.getHostName();
                    localAddress = inetAddress.getHostAddress();
                }

                // The local variable shadows the static field, so the class name is needed here to
                // read the built-in identity string.
                userAgent = MarginRequestHelper.userAgent;
                locale = String.valueOf(AppVersion.getLanguage());
            }

            // A value that is only whitespace counts as blank, so "  " is skipped.
            if ( hostName != null && hostName.trim().length() > 0 )
                message.setField(FixTag.CVS_TAG_HOSTNAME, (Object) hostName);

            if ( localAddress != null && localAddress.trim().length() > 0 )
                message.setField(FixTag.CVS_TAG_LOCAL_IP_ADDRESS, (Object) localAddress);

            if (publicAddress != null && publicAddress.trim().length() > 0)
                message.setField(FixTag.CVS_TAG_PUBLIC_IP_ADDRESS, (Object) publicAddress);

            // The version tag is always "4" for these three session types, whatever the source of
            // the client info.
            message.setField(FixTag.CVS_TAG_VERSION, (Object) "4");

            // Compression is requested only on QOR sessions, and only when the compression setting
            // is true.
            if (
              sessionType == FeedSource.QOR &&
              settings.getBoolean(AccountSettings.useCompressionKey)
            ) {
                message.setField(FixTag.CVS_TAG_ENABLE_COMPRESSION, (Object) "Y");
            }

            if ( userAgent != null && userAgent.trim().length() > 0)
                message.setField(FixTag.TAG_TEXT, (Object) userAgent);

            if (locale != null && locale.trim().length() > 0)
                message.setField(FixTag.CVS_TAG_USER_LOCALE_LANGUAGE, (Object) locale);
        } else
        if (sessionType == FeedSource.RTH) {
            // RTH sessions send the configured RTH text in the general text tag, where the other
            // group of session types puts the user agent.
            String text = settings.getString(AccountSettings.RTH_TEXT);
            message.setField(FixTag.TAG_TEXT, (Object) text);
        }

        return message;
    }

    /**
     * Reads either the alternate host and port settings or the primary ones, depending on the
     * flag. The JDK constructor tries to resolve the host name, and it throws
     * IllegalArgumentException if the port is outside 0 to 65535.
     */
    static InetSocketAddress 
    buildSocketAddress(AccountSettings settings, FeedSource feedSource,
    				   boolean useAlterHostName) {
        if(useAlterHostName) {
        return new InetSocketAddress(
          settings.getString(AccountSettings.altHostKey),
          settings.getInt(AccountSettings.altPortKey)
        );
        } else
        { 	
            return new InetSocketAddress(
              settings.getString(AccountSettings.hostKey),
              settings.getInt(AccountSettings.portKey)
            );	
        }
    }

    /**
     * Picks the account fields to request for a session type and returns a view of a list built
     * fresh on each call. QOR asks for 29 fields. PTS and QST_FIX ask for 20 in devel or test
     * builds and 14 otherwise. Every other type, including RTH and null, asks for 12.
     */
    static ObjectListView buildMarginFieldList(FeedSource sessionType) {
        ObjectList fields = new ObjectList();


        if (sessionType == FeedSource.QOR) {
            fields.add(CURRENT_MAINTENANCE_MARGIN);
            fields.add(CURRENT_INITIAL_MARGIN);
            fields.add(CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS);
            fields.add(CURRENT_INITIAL_MARGIN_INCL_ORDERS);
            fields.add(MTM_TOTAL_OPEN_TRADE_EQUITY);
            fields.add(SOD_ENDING_BALANCE);
            fields.add(EQUITIES_MARKET_VALUE);
            fields.add(INTRADAY_COMMISSIONS_APPLIED);
            fields.add(MTM_TOTAL_ACCOUNT_EQUITY);
            fields.add(INTRADAY_FEES_APPLIED);
            fields.add(LONG_OPTION_VALUE);
            fields.add(NET_CASH_OPERATIONS);
            fields.add(SHORT_OPTION_VALUE);
            fields.add(GROSS_FUTURES_PROFIT_LOSS);
            fields.add(NET_OPTION_VALUE);
            fields.add(LONG_OPTION_PREMIUM);
            fields.add(SECURITIES_ON_DEPOSIT);
            fields.add(SHORT_OPTION_PREMIUM);
            fields.add(NET_OPTION_PREMIUM);
            fields.add(EQUITIES_PURCHASE);
            fields.add(NET_LIQUIDATION_VALUE);
            fields.add(EQUITIES_SALE);
            fields.add(MARGIN_CREDIT);
            fields.add(EQUITIES_PURCHASE_SALE);
            fields.add(POTENTIAL_OPTION_PREMIUM_PURCHASE);
            fields.add(POTENTIAL_EQUITY_PURCHASE);
            fields.add(PURCHASING_POWER);
            fields.add(MTM_ENDING_BALANCE);
            fields.add(EQUITIES_PURCHASING_POWER);

        } else if (sessionType == FeedSource.PTS || sessionType == FeedSource.QST_FIX) {
            // Devel and test builds of PTS and QST_FIX also request the intraday commission, fee,
            // cash, futures profit and option premium fields.
            if(AppVersion.isDevelOrTest()) {
                fields.add(CURRENT_MAINTENANCE_MARGIN);
                fields.add(CURRENT_INITIAL_MARGIN);
                fields.add(CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS);
                fields.add(CURRENT_INITIAL_MARGIN_INCL_ORDERS);

                fields.add(MTM_TOTAL_OPEN_TRADE_EQUITY);
                fields.add(SOD_ENDING_BALANCE);
                fields.add(MTM_TOTAL_ACCOUNT_EQUITY);
                fields.add(INTRADAY_COMMISSIONS_APPLIED);
                fields.add(LONG_OPTION_VALUE);
                fields.add(INTRADAY_FEES_APPLIED);
                fields.add(SHORT_OPTION_VALUE);
                fields.add(NET_CASH_OPERATIONS);
                fields.add(NET_OPTION_VALUE);
                fields.add(GROSS_FUTURES_PROFIT_LOSS);
                fields.add(SECURITIES_ON_DEPOSIT);
                fields.add(LONG_OPTION_PREMIUM);
                fields.add(NET_LIQUIDATION_VALUE);
                fields.add(SHORT_OPTION_PREMIUM);
                fields.add(PURCHASING_POWER);
                fields.add(MTM_ENDING_BALANCE);
            }
            else {
                fields.add(CURRENT_MAINTENANCE_MARGIN);
                fields.add(CURRENT_INITIAL_MARGIN);
                fields.add(CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS);
                fields.add(CURRENT_INITIAL_MARGIN_INCL_ORDERS);
                fields.add(LONG_OPTION_VALUE);
                fields.add(SOD_ENDING_BALANCE);
                fields.add(SHORT_OPTION_VALUE);
                fields.add(SECURITIES_ON_DEPOSIT);
                fields.add(NET_OPTION_VALUE);
                fields.add(MTM_ENDING_BALANCE);
                fields.add(MTM_TOTAL_OPEN_TRADE_EQUITY);
                fields.add(MTM_TOTAL_ACCOUNT_EQUITY);
                fields.add(NET_LIQUIDATION_VALUE);
                fields.add(PURCHASING_POWER);
            }
        }
        else  {
            // Only this fallback list requests SOD_TOTAL_OPEN_TRADE_EQUITY instead of the
            // initial-margin fields that include orders.
            fields.add(CURRENT_INITIAL_MARGIN);
            fields.add(CURRENT_MAINTENANCE_MARGIN);
            fields.add(LONG_OPTION_VALUE);
            fields.add(SOD_ENDING_BALANCE);
            fields.add(SHORT_OPTION_VALUE);
            fields.add(SOD_TOTAL_OPEN_TRADE_EQUITY);
            fields.add(NET_OPTION_VALUE);
            fields.add(MTM_ENDING_BALANCE);
            fields.add(MTM_TOTAL_OPEN_TRADE_EQUITY);
            fields.add(MTM_TOTAL_ACCOUNT_EQUITY);
            fields.add(NET_LIQUIDATION_VALUE);
            fields.add(PURCHASING_POWER);
        }
        return fields.getView();
    }

    public static boolean isKnownSessionType(FeedSource sessionType) {
        // A switch on a null enum throws NullPointerException, so null must be rejected before it.
        if(sessionType == null) {
            return false;
        }

        switch(sessionType) {
            case RTH:
            case PTS:
            case QOR:
            case QST_FIX:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only when the session is RTH, the provisioning has the feature, and the limit is
     * anything other than -1. Any other session type returns false without querying provisioning.
     */
    public static boolean isRthFeatureEnabled(FeedSource sessionType) {
        if(sessionType == FeedSource.RTH &&
           // raw feature and limit ids
           Provisioning.getInstance().hasFeature(3458764513820540960L) &&
		   Provisioning.getInstance().getLimit(33) != -1) {
		   	return true;
          }
    	else {
    		return false;
    	}
     }
}
