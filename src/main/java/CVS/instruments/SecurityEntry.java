/*
 * Holds a contract together with the name shown for it. InstrumentUtils builds these while
 * grouping and maps them to InstrumentRow models.
 */
package CVS.instruments;

import CVS.contract.Contract;

public class SecurityEntry {
    private final String name;
    private final Contract security;

    public SecurityEntry(Contract security, String name) {
        this.security = security;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Contract getSecurity() {
        return security;
    }
}
