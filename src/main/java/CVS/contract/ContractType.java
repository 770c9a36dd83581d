/*
 * Each constant's code is its own name, and toString returns it; ContractKeys matches tags against
 * these codes.
 */
package CVS.contract;

public enum ContractType {

    NC("NC"), PS("PS"), LS("LS"), ST("ST"), BD("BD"), AK("AK"), HG("HG"), LW("LW"), VOL("VOL"), OI("OI");

    private String code;

    ContractType(String code) {
        this.code = code;
    }

    public String toString() {
        return this.code;
    }

}
