package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnolor.web.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppWebViewClient extends WebViewClient
{
    public final boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest webresourcerequest)
    {
        // Returning false lets the WebView load every navigation itself.
        return false;
    }

    public final WebResourceResponse shouldInterceptRequest(WebView webview, WebResourceRequest webresourcerequest)
    {
        // Only GET requests are intercepted; returning null hands any other request back to the
        // WebView's normal loading.
        if(Intrinsics.areEqual(webresourcerequest.getMethod(), "GET"))
        {
            String s = webresourcerequest.getUrl().getPath();
            if(s != null)
            {
                if(StringsKt.startsWith(s, "/app-cache/backdrop/", false))
                {
                    int i = s.lastIndexOf("/");
                    // Keeps only the text after the found slash, so the file is looked up directly
                    // under the app's backdrop/ directory.
                    if(i != -1)
                        s = s.substring(i + 1, s.length());
                    File file = new File(activity.getFilesDir(), "backdrop/".concat(s));
                    // A missing file, or any failure while opening it, falls through to the
                    // generic image handling below.
                    if(file.exists())
                    {
                        try
                        {
                            String s2 = StringsKt.substringAfterLast(s, '.', "jpg").toLowerCase(Locale.ROOT);
                            String s3;
                            // Anything other than png or webp, including a name with no extension,
                            // is served as image/jpeg.
                            if(s2.equals("png"))
                                s3 = "image/png";
                            else
                            if(s2.equals("webp"))
                                s3 = "image/webp";
                            else
                                s3 = "image/jpeg";
                            // 2592000 seconds is 30 days (30 × 86400). The wildcard origin lets
                            // page scripts read the image cross-origin.
                            Map map = HeaderUtils.mapOf(new Header("Cache-Control", "max-age=2592000"), new Header("Access-Control-Allow-Origin", "*"));
                            return new WebResourceResponse(s3, "UTF-8", 200, "OK", map, new FileInputStream(file));
                        }
                        catch(Exception exception)
                        {
                        }
                    }
                }
                String s4 = webresourcerequest.getUrl().toString();
                int j = MainActivity.INITIAL_STATE;
                // Only absolute http(s) URLs outside the app's own /app/assets/ and /app/index.
                // paths are candidates for caching.
                if((StringsKt.startsWith(s4, "http://", false) || StringsKt.startsWith(s4, "https://", false)) && !StringsKt.contains(s4, "/app/assets/", false) && !StringsKt.contains(s4, "/app/index.", false))
                {
                    String s6 = StringsKt.substringBefore(s4, '?', s4).toLowerCase(Locale.ROOT);
                    // Only images are served from the local cache or fetched and cached; media streams pass through
                    if(!StringsKt.endsWith(s6, ".m3u8", false) && !StringsKt.endsWith(s6, ".ts", false) && !StringsKt.endsWith(s6, ".mp4", false) && !StringsKt.endsWith(s6, ".mkv", false)
                            && (StringsKt.endsWith(s6, ".jpg", false) || StringsKt.endsWith(s6, ".jpeg", false) || StringsKt.endsWith(s6, ".png", false) || StringsKt.endsWith(s6, ".webp", false)))
                    {
                        MediaCache mediacache = (MediaCache)activity.okHttpClientLazy.getValue();
                        File file2 = mediacache.cacheFile(s4);
                        FileInputStream fileinputstream1 = null;
                        // Cached files under 100 bytes are ignored and fetched again; 100 bytes is
                        // also the floor for storing below.
                        if(file2.exists() && file2.length() >= 100L)
                        {
                            file2.setLastModified(System.currentTimeMillis());
                            try
                            {
                                fileinputstream1 = new FileInputStream(file2);
                            }
                            catch(Throwable throwable) { }
                        }
                        // If the cached file could not be opened, fall through to a network fetch.
                        if(fileinputstream1 != null)
                        {
                            String s16 = StringsKt.substringAfterLast(StringsKt.substringBefore(s4, '?', s4), '.', "jpg").toLowerCase(Locale.ROOT);
                            String s17;
                            if(s16.equals("png"))
                                s17 = "image/png";
                            else
                            if(s16.equals("webp"))
                                s17 = "image/webp";
                            else
                                s17 = "image/jpeg";
                            Map map1 = HeaderUtils.mapOf(new Header("Cache-Control", "max-age=2592000"), new Header("Access-Control-Allow-Origin", "*"));
                            return new WebResourceResponse(s17, "UTF-8", 200, "OK", map1, fileinputstream1);
                        }
                        MediaCache mediacache1 = (MediaCache)activity.okHttpClientLazy.getValue();
                        CachedResource cachedresource;
                        try
                        {
                            RequestBuilder requestbuilder = new RequestBuilder();
                            requestbuilder.url(s4);
                            requestbuilder.header("User-Agent", "StreamClient/1.0");
                            HttpClient httpclient = mediacache1.client;
                            Request httprequest = requestbuilder.build();
                            Response httpcall = httpclient.newCall(httprequest).execute();
                            // A failed status or a missing body yields null, so the WebView loads
                            // the URL itself.
                            if(!httpcall.isSuccessful())
                            {
                                httpcall.close();
                                cachedresource = null;
                            } else
                            {
                                ResponseBody responsebody = httpcall.body();
                                if(responsebody == null)
                                {
                                    httpcall.close();
                                    cachedresource = null;
                                } else
                                {
                                    byte abyte1[] = responsebody.bytes();
                                    String s19 = httpcall.header("Content-Type");
                                    // Falls back to image/jpeg when the server sends no
                                    // Content-Type.
                                    String s20 = "image/jpeg";
                                    if(s19 != null)
                                        s20 = s19;
                                    String s23 = httpcall.header("Cache-Control");
                                    String s1;
                                    if(s23 != null)
                                        s1 = s23;
                                    else
                                        s1 = "";
                                    httpcall.close();
                                    // Bodies under 100 bytes are neither cached nor served here;
                                    // the WebView then loads them itself.
                                    if(abyte1.length >= 100)
                                    {
                                        // Honours a case-insensitive no-store or private
                                        // Cache-Control by skipping storage, but the bytes are
                                        // still served to this request.
                                        if(!StringsKt.contains(s1, "no-store", true) && !StringsKt.contains(s1, "private", true))
                                            mediacache1.put(abyte1, s4);
                                        cachedresource = new CachedResource(abyte1, s20);
                                    } else
                                    {
                                        cachedresource = null;
                                    }
                                }
                            }
                        }
                        catch(Throwable throwable1)
                        {
                            throwable1.getMessage();
                            cachedresource = null;
                        }
                        // Any exception during the fetch also ends here, leaving the request to
                        // the WebView.
                        if(cachedresource == null)
                            return null;
                        Map map2 = HeaderUtils.mapOf(new Header("Cache-Control", "max-age=2592000"), new Header("Access-Control-Allow-Origin", "*"));
                        InputStream inputstream = new ByteArrayInputStream(cachedresource.data);
                        return new WebResourceResponse(cachedresource.mimeType, "UTF-8", 200, "OK", map2, inputstream);
                    }
                }
            }
        }
        return null;
    }

    public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
        // Each real page start clears resumeAllowed. The about:blank load issued after an error is
        // excluded, so the flag set by the error handlers survives it.
        if(!s.equals("about:blank"))
            activity.resumeAllowed = false;
    }

    public final void onPageFinished(WebView webview, String s)
    {
        if(!s.equals("about:blank"))
        {
            MainActivity mainactivity = activity;
            // Once a real page finishes, the error view is hidden only if no main-frame error has
            // set resumeAllowed since that page started.
            if(!mainactivity.resumeAllowed && mainactivity.errorShown)
                mainactivity.hideErrorView();
        }
    }

    public final void onReceivedHttpError(WebView webview, WebResourceRequest webresourcerequest, WebResourceResponse webresourceresponse)
    {
        // Sub-resource failures are ignored; only main-frame errors trigger recovery.
        if(!webresourcerequest.isForMainFrame())
            return;
        webresourceresponse.getStatusCode();
        Objects.toString(webresourcerequest.getUrl());
        MainActivity mainactivity2 = activity;
        // Remember the failed URL, blank the view and advance via triggerAutoNext. The about:blank
        // start does not reset this flag.
        mainactivity2.resumeAllowed = true;
        mainactivity2.currentUrl = webresourcerequest.getUrl().toString();
        webview.loadUrl("about:blank");
        MainActivity.triggerAutoNext(mainactivity2);
    }

    public final void onReceivedError(WebView webview, WebResourceRequest webresourcerequest, WebResourceError webresourceerror)
    {
        if(!webresourcerequest.isForMainFrame())
            return;
        webresourceerror.getErrorCode();
        Objects.toString(webresourceerror.getDescription());
        MainActivity mainactivity2 = activity;
        // Same recovery path as for HTTP errors.
        mainactivity2.resumeAllowed = true;
        mainactivity2.currentUrl = webresourcerequest.getUrl().toString();
        webview.loadUrl("about:blank");
        MainActivity.triggerAutoNext(mainactivity2);
    }

    public final MainActivity activity;

    public AppWebViewClient(MainActivity mainactivity)
    {
        activity = mainactivity;
    }
}
