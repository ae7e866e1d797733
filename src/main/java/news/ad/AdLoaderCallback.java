package news.ad;

/**
 * An ad that came with a news list. A list's ad view holds it in its tag, and its exposure is
 * reported through {@link news.report.AdReporter}.
 */
public interface AdLoaderCallback {
    String getAdId();
}
