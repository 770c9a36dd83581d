/*
 * One clearing entry: a firm, an account and an optional custom label, plus a generated display
 * text. buildDisplayText must be called after the firm or account changes, because getText and
 * getDisplayText read the stored text rather than computing it. Items load from and save to an
 * "item" XML node with a nested "firm" node. validate enforces the field rules before an item is
 * accepted. Equality uses only firm and account, so two items that differ only in label are equal.
 */
package CVS.clearing.firms;

import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

public class OrderItem {

    private Firm firm;
    private String account;
    private String label;
    private String displayText;
    /**
     * Not touched by clear, copyFrom, equals or the XML methods.
     */
    private boolean modified = false;

    OrderItem() {
    }

    OrderItem(XmlNode item) {

        // A null node, or one not named "item", leaves every field null, including the display
        // text.
        if (item == null || (!"item".equals(item.getCode()))) {
            return;
        }

        String exchange = item.getAttribute("exchange");
        XmlNode firmNode = item.getChild("firm");
        if (firmNode != null) {
            // The firm takes its exchange from the item's attribute, not from the firm node.
            this.firm = new Firm(exchange, firmNode);
        }

        String text = item.getAttribute("label");
        this.account = item.getAttribute("account");

        this.buildDisplayText();

        // A label is kept only when it is non-blank and differs from the generated text, so a
        // stored label that merely repeats it is dropped and the text follows later changes.
        if ((text != null) && (text.trim().length() > 0)) {
            if (!displayText.equals(text)) {
                label = text;
            }
        }

    }

    /**
     * Requires a non-null firm; only the custom label is written, never the generated text.
     */
    XmlNode toElement() {
        XmlNode node = new XmlNode("item");

        node.setAttribute("label", label);
        node.setAttribute("account", account);
        node.setAttribute("exchange", firm.getExchange());

        XmlNode firmNode = firm.toElement();
        node.addChild(firmNode);

        return node;
    }

    public void reset() {
        clear();
    }

    /**
     * Shallow copy: the Firm object is shared and modified is not copied.
     */
    void copyFrom(OrderItem src) {
        this.firm = src.firm;
        this.account = src.account;
        this.label = src.label;
        this.displayText = src.displayText;
    }

    void setFirm(Firm firm) {
        this.firm = firm;
    }

    void setAccount(String account) {
        this.account = account;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public void setModified(boolean b) {
        this.modified = b;
    }

    /**
     * Firm text "ABC - North (EX)" and account "123" give "ABC - North (EX) - 123". With no firm
     * the result starts with " - ", and with neither field set it is empty.
     */
    void buildDisplayText() {

        StringBuilder sb = StringBuilderPool.borrow();
        if (firm != null) {
            sb.append(firm.toString());
        }

        if (account != null) {
            sb.append(" - ").append(account);
        }

        this.displayText = sb.toString();

        StringBuilderPool.recycle(sb);
    }

    public Firm getFirm() {
        return firm;
    }

    public String getFirmId() {
        if (firm != null) {
            return firm.getId();
        } else {
            return null;
        }

    }

    public String getAccount() {
        return account;
    }

    public String getText() {
        // A blank label such as "  " falls back to the generated text.
        if ((label != null) && (label.trim().length() > 0)) {
            return label;
        }
        return displayText;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public boolean isModified() {
        return this.modified;
    }

    @Override
    public String toString() {
        return this.getText();
    }

    public String getDescription() {
        // Unlike getText, a blank non-null label is still appended here.
        if (label == null) {
            return displayText;
        } else {
            return displayText + " with label: " + label;
        }
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + (account == null ? 0 : account.hashCode());
        result = prime * result + (firm == null ? 0 : firm.hashCode());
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
        OrderItem other = (OrderItem) obj;
        if (account == null) {
            if (other.account != null) {
                return false;
            }
        } else if (!account.equals(other.account)) {
            return false;
        }

        if (firm == null) {
            if (other.firm != null) {
                return false;
            }
        } else if (!firm.equals(other.firm)) {
            return false;
        }

        return true;
    }

    void clear() {
        this.firm = null;
        this.account = null;
        this.label = null;
        this.displayText = null;
    }

    void validate() throws ClearingException {
        // Checks run in this order and the first failure is thrown: firm, firm exchange, blank
        // account, then length over 10. An 11-character account fails and a 10-character one
        // passes; the length counts untrimmed characters.
        if (firm == null) {
            throw new ClearingException(ClearingError.EMPTY_FIRM);
        }

        if (this.firm.getExchange() == null) {
            throw new ClearingException(ClearingError.EMPTY_EXCHANGE);
        }

        if ((account == null) || ((account != null) && (account.trim().length() == 0))) {
            throw new ClearingException(ClearingError.EMPTY_ACCOUNT);
        }

        if ((account != null) && (account.length() > 10)) {
            throw new ClearingException(ClearingError.ACCOUNT_TOO_LONG);
        }

    }
}
