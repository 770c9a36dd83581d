package CVS.accountsummary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.accountsummary.model.AccountSummarySettings;
import CVS.order.AccountScope;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.r.order.ScopeKey;
import org.junit.jupiter.api.Test;

class AccountSummarySettingsTest {

    @Test
    void loadedAccountsAreSavedAgainAndCopied() {
        ScopeKey paper = new ScopeKey(TradingMode.PAPER, AccountScope.FIRM, FeedSource.CQG, "demo", "Demo", "FM: P1001");
        ScopeKey live = new ScopeKey(TradingMode.LIVE, AccountScope.FIRM, FeedSource.CQG, "demo", "Demo", "FM: L2002");
        AccountSummarySettings first = new AccountSummarySettings();
        first.getAccountSettings().setAccount(paper);
        first.getAccountSettings().setAccount(live);

        // loaded, then copied and saved before anything asks for the accounts
        AccountSummarySettings loaded = new AccountSummarySettings();
        loaded.loadFromXml(first.toXml());
        AccountSummarySettings again = new AccountSummarySettings();
        again.loadFromXml(loaded.copy().toXml());

        assertEquals(paper, again.getAccountSettings().getAccount(TradingMode.PAPER));
        assertEquals(live, again.getAccountSettings().getAccount(TradingMode.LIVE));
    }
}
