/*
 * Writes log lines for one provider session through an OeLogger. Each line is prefixed with the
 * provider value from the account settings plus the application version and release date. Data
 * over 10000 characters is cut by splitPages into pages ending on newlines, and each page is
 * logged as its own line under a "Page n / total" header. Errors while building or writing are
 * passed to ErrorReporter rather than thrown, and release frees the OeLogger once.
 */
package CVS.fix.codes;

import CVS.AppVersion;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.order.text.OeLogger;
import CVS.quotes.ExchangeValidationSettings;
import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class FixLogger extends LifecycleObject{

    private AccountSettings settings;
    private OeLogger logger;

    public FixLogger(AccountSettings accountSettings){
        this.settings = accountSettings;
        this.logger = new OeLogger(settings);
    }

    /**
     * Builds a fresh AccountSettings from provider, firm id and user name, so the version prefix
     * and getSessionId read the provider from it as with the other constructor.
     */
    public FixLogger(ExchangeValidationSettings validSettings){
        settings = new AccountSettings();
        settings.setValue(AccountSettings.providerKey, validSettings.provider);
        settings.setString(AccountSettings.firmKey, validSettings.firmId);
        settings.setString(AccountSettings.usernameKey, validSettings.username);
        logger = new OeLogger(settings);
    }

    @Override
    public void release(){
        if ( isReleased2() ){
            return;
        }

        logger.release();
        super.release();
    }

    /**
     * Delegates with logTs set to true.
     */
    public void logEntry(int level, String strTag, String strData){
        logEntry(level, strTag, strData, true);
    }

    /**
     * A page breaks just after the last newline within the size limit. If the first maxPageSize
     * chars hold none, the page stretches forward to the next newline or to the end, so a page can
     * exceed the limit. Example: with limit 10 and 25 chars whose only newline is at index 14, the
     * backward scan finds nothing, the forward scan stops at 14, and the pages are chars 0..14 and
     * 15..24.
     */
    private ObjectList splitPages(String input, int maxPageSize){
        ObjectList pages = new ObjectList(input.length()/maxPageSize + 1);
        try{
            int lenInput = input.length();
            int idx = 0; // current index of the input we look for

            while ( idx < lenInput ){
                if ( (idx + maxPageSize) >= lenInput ){
                    pages.add(input.substring(idx));
                    idx = lenInput;
                } else {
                    // where is the last CWR (in the pageSize long chunk)
                    int lastReturnIdx;
                    for( lastReturnIdx = idx + maxPageSize - 1; (lastReturnIdx >= idx) && (input.charAt(lastReturnIdx) != '\n'); lastReturnIdx--);
                    if ( lastReturnIdx < idx ){
                        // no newline found - we must go ahead to find that!
                        for( lastReturnIdx = idx + maxPageSize - 1; (lastReturnIdx < lenInput) && (input.charAt(lastReturnIdx) != '\n'); lastReturnIdx++);

                    }

                    if ( lastReturnIdx < lenInput ){
                        pages.add(input.substring(idx, lastReturnIdx + 1));
                        idx = (lastReturnIdx + 1);
                    } else {
                        // last add
                        pages.add(input.substring(idx));
                        idx = lenInput;
                    }
                }
            }
        } catch(Throwable t){
            ErrorReporter.report(t, getClass(), "FIX - split a large entry in pages");
        }

        return pages;
    }

    public void logEntry(int level, String strTag, String strData, boolean logTs){
        String szVersion = settings.getString(AccountSettings.providerKey);
        // prefix every entry with the running version of the code
        szVersion += ":Version " + AppVersion.getFullVersion() + "(" + AppVersion.getReleaseDate() + ")";

        // large entries are logged in pages of at most MAX_SIZE_PER_PAGE chars
        final int MAX_SIZE_PER_PAGE = 10000;
        if ( (strData != null) && (strData.length() > MAX_SIZE_PER_PAGE) ){
            // this means: split
            ObjectList pages = splitPages(strData, MAX_SIZE_PER_PAGE);
            if ( pages != null ){
                // log them
                StringBuilder sb = StringBuilderPool.borrow();
                try{
                    int nPages = pages.size();
                    // A single page means the data could not be cut before its end, so it is
                    // logged whole, like a short entry.
                    if ( nPages == 1 ){
                        sb.append(szVersion).append(':').append(strTag).append(':').append(strData);
                        logger.logLine(sb.toString(), logTs);
                    } else{
                        // strategy: prefix message with page number and suffix
                        int idxPage = 0;
                        // When the tag is null, empty or does not end in a newline, a newline is
                        // put after it so the page header starts its own line; a tag already
                        // ending in a newline is followed directly by ":Page". Example: tag "X",
                        // page 2 of 3 gives the prefix, ":X\n:Page 2 / 3:\n", then the page.
                        boolean separateTag = ((strTag == null) || strTag.isEmpty() || (strTag.charAt(strTag.length() - 1) != '\n'));
                        while ( idxPage < nPages ){
                            String page = (String)pages.get(idxPage);
                            sb.setLength(0); // reset
                            if ( separateTag ){
                                sb.append(szVersion).append(':').append(strTag).append('\n').append(":Page ").append(idxPage + 1).append(" / ").append(nPages).append(":\n").append(page);
                            } else{
                                sb.append(szVersion).append(':').append(strTag).append(":Page ").append(idxPage + 1).append(" / ").append(nPages).append(":\n").append(page);
                            }

                            logger.logLine(sb.toString(), logTs);
                            idxPage++;
                        }
                    }
                } catch(Throwable t){
                    ErrorReporter.report(t, getClass(), "FIX - log in pages");
                }
                // The builder goes back to the pool and the page list is released even if logging
                // failed, since the catch above does not rethrow.
                StringBuilderPool.recycle(sb);
                pages.release();
            }
        } else{
            StringBuilder sb = StringBuilderPool.borrow();
            try{
                sb.append(szVersion).append(':').append(strTag).append(':').append(strData);
                logger.logLine(sb.toString(), logTs);
            } catch(Throwable t){
                ErrorReporter.report(t, getClass(), "FIX - log the entry");
            }
            StringBuilderPool.recycle(sb);
        }
    }

    public void logException(int level, String strTag, Throwable t){
        logException(level, strTag, t, true);
    }

    public void logException(int level, String strTag, Throwable t, boolean logTs){
        StringBuilder sb = StringBuilderPool.borrow();
        try{
            // Uses the same version prefix as logEntry but logs only the exception message, not a
            // stack trace; a null message prints as "null".
            sb.append(settings.getString(AccountSettings.providerKey)).append(":Version ").append(AppVersion.getFullVersion()).append("(").append(AppVersion.getReleaseDate()).append("):").append(strTag).append(":").append(t.getMessage());
            logger.logLine(sb.toString(), logTs);
        }catch(Throwable ttt){
            ErrorReporter.report(ttt, getClass(), "FIX - log the exception");
        }
        StringBuilderPool.recycle(sb);
    }

    /**
     * The provider value doubles as the session id.
     */
    public String getSessionId(){
        return settings.getString(AccountSettings.providerKey);
    }
}
