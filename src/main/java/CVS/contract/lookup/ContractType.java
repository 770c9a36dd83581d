/*
 * Lists the contract kinds a lookup dialog can show. getLabel looks up each kind's key in the
 * General messages, and EQT_OUTRIGHTS has no key, so its label is null.
 */
package CVS.contract.lookup;

import CVS.i18n.Messages;

public enum ContractType {
    FUTURES("id_futures"),
    OPTIONS_CHAIN("id_options_chain"),
    OPTIONS("id_options"),
    STRATEGY("id_strategies"),
    STOCKS("id_stocks"),
    FX("id_fx"),
    EQT_OUTRIGHTS;

    final private String key;

    ContractType() {
        key = null;
    }

    ContractType(String key) {
        this.key = key;
    }

    public java.lang.String getLabel() {
        if (key == null) {
            return null;
        } else {
            return Messages.getMessage("General", key);
        }
    }
}
