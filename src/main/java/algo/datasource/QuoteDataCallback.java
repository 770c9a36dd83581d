/*
 * Lets a quote subscriber tell its task whether subscribing to live quotes succeeded or failed.
 */
package algo.datasource;

public interface QuoteDataCallback {
    void onReady();
    void onFailed();
}
