/*
 * A checked exception whose message is the reason given when it is constructed.
 */
package CVS.orderentry2;

public class AccountException extends Exception {
    public AccountException(String reason) {
        super(reason);
    }
}
