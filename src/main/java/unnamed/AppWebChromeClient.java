package unnamed;

import android.webkit.WebChromeClient;

/** The page's chrome client: the WebView's default behaviour. */
public final class AppWebChromeClient extends WebChromeClient {
}
