package CVS.dom.connection;

import CVS.r.order.AccountSettings;
import CVS.r.order.Security;
import CVS.i18n.Messages;
import CVS.util.StringBuilderPool;

/**
 * Class of cancel rejection handler.
 */
public class CancelRejection {
	
	/**
	 * Order.
	 */
	private CVSOrder order;
	
	/**
	 * Text.
	 */
	private String extraText;
	
	/**
	 * To switch to replace or cancel message?
	 */
	private boolean replace = false;
	
	/**
	 * Account settings the order belongs to.
	 */
	private AccountSettings protocolSpec;
	
	/**
	 * User id.
	 */
	private String clientId;
	
	/**
	 * Does the cancel order match?
	 */
	private boolean matchesClient = false;

	/**
	 * Constructor of CancelRejection.
	 * @param order Order under process.
	 * @param protocolSpec Account settings the order belongs to.
	 * @param extraText Extra text attached.
	 * @param replace Whether a cancel/replace was rejected.
	 * @param clientId User id attached.
	 */
	public CancelRejection(final CVSOrder order, final AccountSettings protocolSpec,
			final String extraText, final boolean replace, final String clientId) {
        this.order = order;
        this.protocolSpec = protocolSpec;
        this.extraText = extraText;
        this.replace = replace;
        this.clientId = clientId;
        this.matchesClient = false;

        // matchesClient stays false when the client id or the settings are null. Otherwise it
        // compares with the username property ignoring case, and a null property gives false.
        if (clientId != null && protocolSpec != null) {
            this.matchesClient = 
            clientId.equalsIgnoreCase(
                protocolSpec.getString(AccountSettings.usernameKey));
        }
    }

	/**
	 * Build the message after rejection.
	 * @return message to tell the rejected story.
	 */
	public String buildMessage() {
		
		StringBuilder buf = StringBuilderPool.borrow();
        // The heading depends on replace, cancel/replace versus plain cancel, and both texts go
        // through Messages.
        if (replace) {
            buf.append(Messages
                       .getMessage("OrderEntry", "Cancel/replace order rejected"));
        } else {
            buf.append(Messages
                       .getMessage("OrderEntry", "Cancel order rejected"));
        }
        
        buf.append("\n");

        // With no order, only the heading and a newline are returned, and extraText is left out.
        if (order != null) {
            buf.append(Messages.getMessage("OrderEntry", "Order"));
            buf.append(" #").append(order.getThisOrderId()).append(" ");
            // The account part is skipped when the order has no account.
            if (order.getAccount() != null) {
                buf.append(Messages.getMessage("OrderEntry", "Account"));
                buf.append(": ").append(order.getAccount().getDescription());
            }
            
            buf.append("\n");

            // Null or empty extra text adds nothing.
            if (extraText != null && extraText.length() > 0) {
                buf.append(extraText);
            }
        }
        

        String result = buf.toString();
        // Take the string before recycling, since the pooled builder may be reused at once.
        StringBuilderPool.recycle(buf);
        return result;
        

    }

    /**
     * Getter of matching client.
     * @return {@code true} if the client matches.
     */
    public boolean getMatchesClient() {
        return this.matchesClient;
    }

    /**
     * Getter of account.
     * 
     * @return Account to which belongs to.
     */
    public Security getAccount() {
        // Null when no order was given.
        if (this.order != null) {
            return order.getAccount();
        }
        return null;
    }

    /**
     * Getter of configuration.
     * @return configuration of the account.
     */
    public AccountSettings getProtocolSpec() {
        return protocolSpec;
    }

    /**
     * Getter of client id.
     * @return Client id of the trader.
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Getter of order id.
     * @return order id of the order belongs to.
     */
    public String getOrderId() {
        if (this.order != null) {
            return this.order.getThisOrderId();
        }
        return null;
    }

    /**
     * Getter of order.
     * @return the order belongs.
     */
    public CVSOrder getOrder() {
        return this.order;
    }

    /**
     * Getter of replace.
     * @return {@code true} if it's replace
     */
    public boolean getReplace() {
        return this.replace;
    }
}
