/*
 * Handed to the preferences dialog through attachPopup; it clears the owning pane's browser page
 * cache or cookies on request, so that browser must exist when the dialog calls it.
 */
package CVS.browser;

import java.util.Objects;

class CacheClearListener implements CacheClearListener2 {

    final BrowserContentPane owner;

    CacheClearListener(BrowserContentPane owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onClearPages() {
        owner.browser.clearCacheStorage();
    }

    @Override
    public void onClearCookies() {
        owner.browser.clearCookies();
    }
}
