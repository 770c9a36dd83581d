// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.profile;

/** The passwords saved from pages' forms. The stand-in shows no forms, so none is ever saved and clear has nothing to drop. */
public class PasswordStore {
    public void clear() {
    }
}
