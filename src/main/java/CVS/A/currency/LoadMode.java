/*
 * Selects whether CurrencyRatesLoader asks the server or builds canned responses.
 */
package CVS.A.currency;

enum LoadMode {REQUEST_FROM_SERVER, TEST_SUCCESSFUL, TEST_ERRORNEOUS}
