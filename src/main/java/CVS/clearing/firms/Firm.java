/*
 * Value type for a clearing firm, holding an id, a name and an exchange, read from or written to a
 * "firm" XML node. Both constructors build the display text eagerly and cache it, so later
 * toString calls return that same string. Equality and hashing use exchange, id and name; the
 * cached text is not compared.
 */
package CVS.clearing.firms;

import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

public class Firm {

    private String id;
    private String name;
    private String exchange;
    /**
     * Built once by toString and never rebuilt, even if toElement later rewrites name.
     */
    private String cachedText;

    /**
     * A null node leaves id and name null. "&amp;" in the name becomes "&", so "A &amp; B" becomes
     * "A & B".
     */
    public Firm(String exchange, XmlNode node) {
        this.exchange = exchange;
        if (node != null) {
            this.id = node.getAttribute("id");
            this.name = node.getAttribute("name");
            if ((this.name != null) && (this.name.contains("&amp;"))) {
                this.name = this.name.replaceAll("&amp;", "&");
            }
        }
        // Caches the text now; in a subclass this calls the overriding toString instead.
        this.toString();
    }

    public Firm(String id, String name, String exch) {
        this.exchange = exch;
        this.name = name;
        this.id = id;
        this.toString();
    }

    /**
     * Only "& " is escaped back, so "A & B" becomes "A &amp; B". The name field itself is
     * reassigned. The name must be non-null.
     */
    public XmlNode toElement() {
        XmlNode firm = new XmlNode("firm");

        firm.setAttribute("id", id);
        if (name.contains("& ")) {
            name = name.replaceAll("& ", "&amp; ");
        }
        firm.setAttribute("name", name);

        return firm;
    }

    /**
     * Hash over exchange, id and name, with nulls counted as 0, matching equals. Because toElement
     * can rewrite name, a firm's hash can change after it is serialized.
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + (exchange == null ? 0 : exchange.hashCode());
        result = prime * result + (id == null ? 0 : id.hashCode());
        result = prime * result + (name == null ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Firm other = (Firm) obj;
        if (exchange == null) {
            if (other.exchange != null) {
                return false;
            }
        } else if (!exchange.equals(other.exchange)) {
            return false;
        }
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {

        if (cachedText != null) {
            return cachedText;
        }

        StringBuilder sb = StringBuilderPool.borrow();

        // The format is "id - name (exchange)": id "ABC", name "North" and exchange "EX" give "ABC
        // - North (EX)". A null or empty exchange drops the parenthesized part, and a null id or
        // name appears as "null".
        sb.append(id).append(" - ").append(name);
        if ((exchange != null) && (exchange.length() > 0)) {
            sb.append(" (").append(exchange).append(")");
        }

        cachedText = sb.toString();

        StringBuilderPool.recycle(sb);

        return cachedText;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExchange() {
        return exchange;
    }
}
