package mobi.oneway.sdk;

/** How an ad screen ended; the web app reports SKIPPED or COMPLETED by name. */
public enum OnewayAdCloseType {
    ERROR,
    SKIPPED,
    COMPLETED
}
