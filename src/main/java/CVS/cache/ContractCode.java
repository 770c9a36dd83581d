/*
 * Builds a contract code from a one-character prefix and a signed number. The constructor derives
 * everything once: a seven-digit padded number, a key of prefix, space, padded digits and sign, a
 * price parsed from that key, and a label formatted from the price. The getters and toString
 * return these stored values. Equality and hashing look only at the number, so the prefix plays no
 * part in either.
 */
package CVS.cache;

import CVS.contract.PriceCodec;

public class ContractCode {
    private char prefix;
    private long number;
    private double price;
    private String paddedNumber;
    private String key;
    private String label;

    private int cachedHash;

    public ContractCode(char prefix, long number) {
        this.prefix = prefix;
        this.number = number;

        // Lets create the padded number
        paddedNumber = String.valueOf(Math.abs(number));
        // For example, the number -42 pads to "0000042", which gives the key prefix + " 0000042-".
        while (paddedNumber.length() < 7)
            paddedNumber = "0" + paddedNumber;

        // Numbers longer than seven digits keep their leading seven digits, so 12345678 and
        // 12345679 get the same key, price and label, yet they still compare unequal.
        if (paddedNumber.length() > 7)
            paddedNumber = paddedNumber.substring(0, 7);

        key = prefix + " " + paddedNumber;
        key += (number < 0L ? "-" : "+");

        // Parse the price once here
        price = PriceCodec.parsePrice(key);
        label = PriceCodec.formatValue(prefix, price);
        // MAX_VALUE marks the hash as not computed yet. A number that hashes to MAX_VALUE is
        // rehashed on every call.
        cachedHash = Integer.MAX_VALUE;
    }

    public long getNumber() {
        return number;
    }

    public double getPrice() {
        return price;
    }

    public String getLabel() {
        return label;
    }

    public char getPrefix() {
        return prefix;
    }

    @Override
    public boolean equals(Object ocode) {
        boolean isOne;
        // A null argument or any object that is not a ContractCode throws inside this block, and
        // the catch turns that into false.
        try {
            ContractCode code = (ContractCode) ocode;
            isOne = (number == code.getNumber());
        } catch (Throwable tmi) {
            isOne = false;
        }

        return isOne;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int hashCode() {
        if (cachedHash == Integer.MAX_VALUE)
            cachedHash = Long.hashCode(number);

        return cachedHash;
    }
}
