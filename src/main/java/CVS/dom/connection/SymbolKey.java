/*
 * Identifies a subscription by symbol plus either an account or a source, and acts as a collection
 * key through equals and hashCode. The constructor always sets useSource to false, and the fields
 * are private with no setters for source or useSource. Keys built here therefore compare by symbol
 * and account, and source stays null. The pending flag is the only mutable state.
 */
package CVS.dom.connection;

import java.util.Objects;

public class SymbolKey {

    private String symbol;
    private String account;
    private String source;
    private boolean useSource;
    private boolean pending;

    public SymbolKey(String symbol, String account) {
        this.useSource = false;
        this.pending = false;
        this.symbol = symbol;
        this.account = account;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public String getAccount() {
        return this.account;
    }

    public String getSource() {
        return this.source;
    }

    public boolean isUseSource() {
        return this.useSource;
    }

    /**
     * Prints the source with an SC prefix when useSource is set, otherwise the account with AC;
     * for example symbol ES and account A1 give "[ES] AC: A1".
     */
    @Override
    public String toString() {
        return "[" + this.symbol + "] " + (this.useSource ? "SC: " + this.source : "AC: " + this.account);
    }

    /**
     * Pending is left out of equals and hashCode, so changing it never moves the key within a
     * hash-based collection.
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return this.pending;
    }

    /**
     * Symbols must match first. After that only the source is compared when this key uses source,
     * otherwise only the account. A null symbol, or a null compared field on the other key, yields
     * false, and pending is ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof SymbolKey)) {
            return false;
        }

        SymbolKey otherKey = (SymbolKey) other;
        if (otherKey.getSymbol() == null || !otherKey.getSymbol().equals(this.symbol)) {
            return false;
        }

        if (this.useSource) {
            return otherKey.getSource() != null && otherKey.getSource().equals(this.source);
        }

        return otherKey.getAccount() != null && otherKey.getAccount().equals(this.account);
    }

    /**
     * Mixes account, symbol and source with the usual 31 multiplier. Objects.hashCode maps null to
     * 0, so keys with null fields still hash without throwing.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + Objects.hashCode(this.account);
        result = 31 * result + Objects.hashCode(this.symbol);
        return 31 * result + Objects.hashCode(this.source);
    }
}
