/*
 * Serves a WebView's image GET requests from local storage or a fetched copy, and turns main-frame
 * load failures into a blank page plus an auto-next call on the owning activity. Backdrop paths
 * are read from the app's files directory. Other http(s) image URLs are first looked up in the
 * activity's media cache, then fetched with that cache's OkHttp client and stored if allowed.
 * Returning null anywhere lets the WebView load the request itself. The page callbacks share the
 * activity's resumeAllowed, errorShown and currentUrl state.
 */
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppWebViewClient extends WebViewClient
{
    /**
     * Returning false lets the WebView load every navigation itself.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        return false;
    }

    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
        if(Intrinsics.areEqual(request.getMethod(), "GET"))
        {
            // Only the URL path is matched here; scheme, host and query are ignored for the
            // backdrop check.
            String path = request.getUrl().getPath();
            if(path != null)
            {
                if(StringsKt.startsWith(path, "/app-cache/backdrop/", false))
                {
                    // Only the last path segment is kept, so "/app-cache/backdrop/a/b.png" looks
                    // up "backdrop/b.png" under the files directory.
                    int slash = path.lastIndexOf("/");
                    if(slash != -1)
                        path = path.substring(slash + 1, path.length());
                    File file = new File(activity.getFilesDir(), "backdrop/".concat(path));
                    if(file.exists())
                    {
                        try
                        {
                            // A name with no dot defaults to "jpg", so "sky" maps to image/jpeg
                            // and "sky.PNG" maps to image/png.
                            String extension = StringsKt.substringAfterLast(path, '.', "jpg").toLowerCase(Locale.ROOT);
                            String mimeType;
                            if(extension.equals("png"))
                                mimeType = "image/png";
                            else
                            if(extension.equals("webp"))
                                mimeType = "image/webp";
                            else
                                mimeType = "image/jpeg";
                            // max-age=2592000 is 30 days (2592000 / 86400); the wildcard origin
                            // header lets page scripts read the image across origins.
                            Map headers = MapsKt.mapOf(new Pair("Cache-Control", "max-age=2592000"), new Pair("Access-Control-Allow-Origin", "*"));
                            return new WebResourceResponse(mimeType, "UTF-8", 200, "OK", headers, new FileInputStream(file));
                        }
                        catch(Exception e)
                        {
                        }
                    }
                }
                // A backdrop request whose file is missing or fails to open falls through to here
                // and can still be served from the cache or the network.
                String url = request.getUrl().toString();
                // Only http(s) URLs outside the app's own "/app/assets/" and "/app/index." paths
                // are intercepted.
                if((StringsKt.startsWith(url, "http://", false) || StringsKt.startsWith(url, "https://", false)) && !StringsKt.contains(url, "/app/assets/", false) && !StringsKt.contains(url, "/app/index.", false))
                {
                    // The query is dropped before matching extensions, so ".../poster.JPG?w=300"
                    // becomes ".../poster.jpg" and counts as an image.
                    String urlPath = StringsKt.substringBefore(url, '?', url).toLowerCase(Locale.ROOT);
                    // Only images are served from the local cache or fetched and cached; media streams pass through
                    if(!StringsKt.endsWith(urlPath, ".m3u8", false) && !StringsKt.endsWith(urlPath, ".ts", false) && !StringsKt.endsWith(urlPath, ".mp4", false) && !StringsKt.endsWith(urlPath, ".mkv", false)
                            && (StringsKt.endsWith(urlPath, ".jpg", false) || StringsKt.endsWith(urlPath, ".jpeg", false) || StringsKt.endsWith(urlPath, ".png", false) || StringsKt.endsWith(urlPath, ".webp", false)))
                    {
                        MediaCache cache = (MediaCache)activity.mediaCacheLazy.getValue();
                        File cachedFile = cache.cacheFile(url);
                        FileInputStream cachedStream = null;
                        // Cached files under 100 bytes are treated as absent, matching the size
                        // floor applied before storing a fetched body.
                        if(cachedFile.exists() && cachedFile.length() >= 100L)
                        {
                            // Touching the modification time records this hit; the result of the
                            // call is ignored.
                            cachedFile.setLastModified(System.currentTimeMillis());
                            try
                            {
                                cachedStream = new FileInputStream(cachedFile);
                            }
                            catch(Throwable e) { }
                        }
                        if(cachedStream != null)
                        {
                            // The type comes from the URL's extension without its query, in the
                            // same way as for backdrop files.
                            String cachedExtension = StringsKt.substringAfterLast(StringsKt.substringBefore(url, '?', url), '.', "jpg").toLowerCase(Locale.ROOT);
                            String cachedMimeType;
                            if(cachedExtension.equals("png"))
                                cachedMimeType = "image/png";
                            else
                            if(cachedExtension.equals("webp"))
                                cachedMimeType = "image/webp";
                            else
                                cachedMimeType = "image/jpeg";
                            Map cachedHeaders = MapsKt.mapOf(new Pair("Cache-Control", "max-age=2592000"), new Pair("Access-Control-Allow-Origin", "*"));
                            return new WebResourceResponse(cachedMimeType, "UTF-8", 200, "OK", cachedHeaders, cachedStream);
                        }
                        MediaCache fetchCache = (MediaCache)activity.mediaCacheLazy.getValue();
                        CachedResource resource;
                        try
                        {
                            // The request runs synchronously with execute(), so the calling
                            // WebView thread blocks until the body has been read.
                            Request.Builder builder = new Request.Builder();
                            builder.url(url);
                            builder.header("User-Agent", "StreamClient/1.0");
                            OkHttpClient client = fetchCache.client;
                            Request fetchRequest = builder.build();
                            Response response = client.newCall(fetchRequest).execute();
                            // A non-2xx status closes the response and yields null, so the WebView
                            // retries the load itself.
                            if(!response.isSuccessful())
                            {
                                response.close();
                                resource = null;
                            } else
                            {
                                ResponseBody body = response.body();
                                if(body == null)
                                {
                                    response.close();
                                    resource = null;
                                } else
                                {
                                    // The whole body is read into memory so it can both be stored
                                    // and served from one byte array.
                                    byte bytes[] = body.bytes();
                                    // The Content-Type header is passed on unchanged, parameters
                                    // included; image/jpeg is used only when the header is absent.
                                    String contentType = response.header("Content-Type");
                                    String fetchedMimeType = "image/jpeg";
                                    if(contentType != null)
                                        fetchedMimeType = contentType;
                                    String cacheControlHeader = response.header("Cache-Control");
                                    String cacheControl;
                                    if(cacheControlHeader != null)
                                        cacheControl = cacheControlHeader;
                                    else
                                        cacheControl = "";
                                    // The response is closed only after the headers and body have
                                    // been read.
                                    response.close();
                                    // Bodies under 100 bytes are neither stored nor served.
                                    if(bytes.length >= 100)
                                    {
                                        // A no-store or private Cache-Control (matched
                                        // case-insensitively) skips storing, but the bytes are
                                        // still returned to the page.
                                        if(!StringsKt.contains(cacheControl, "no-store", true) && !StringsKt.contains(cacheControl, "private", true))
                                            fetchCache.put(bytes, url);
                                        resource = new CachedResource(bytes, fetchedMimeType);
                                    } else
                                    {
                                        resource = null;
                                    }
                                }
                            }
                        }
                        catch(Throwable e)
                        {
                            // Any network or read failure leaves the request to the WebView.
                            resource = null;
                        }
                        if(resource == null)
                            return null;
                        Map fetchedHeaders = MapsKt.mapOf(new Pair("Cache-Control", "max-age=2592000"), new Pair("Access-Control-Allow-Origin", "*"));
                        InputStream stream = new ByteArrayInputStream(resource.data);
                        return new WebResourceResponse(resource.mimeType, "UTF-8", 200, "OK", fetchedHeaders, stream);
                    }
                }
            }
        }
        return null;
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Loading a real page clears resumeAllowed; the about:blank used after an error is skipped
        // so the error handlers' flag survives.
        if(!url.equals("about:blank"))
            activity.resumeAllowed = false;
    }

    public final void onPageFinished(WebView view, String url)
    {
        if(!url.equals("about:blank"))
        {
            MainActivity mainActivity = activity;
            // The error view is hidden only when a real page finishes after a fresh start with an
            // error still on screen.
            if(!mainActivity.resumeAllowed && mainActivity.errorShown)
                mainActivity.hideErrorView();
        }
    }

    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        // Sub-resource failures are ignored; only the top-level document triggers recovery.
        if(!request.isForMainFrame())
            return;
        MainActivity mainActivity = activity;
        // resumeAllowed is set before loading about:blank, and the blank page's start and finish
        // callbacks leave it untouched.
        mainActivity.resumeAllowed = true;
        // The failed URL is kept on the activity before the WebView is pointed at about:blank.
        mainActivity.currentUrl = request.getUrl().toString();
        view.loadUrl("about:blank");
        MainActivity.triggerAutoNext(mainActivity);
    }

    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        if(!request.isForMainFrame())
            return;
        MainActivity mainActivity = activity;
        mainActivity.resumeAllowed = true;
        mainActivity.currentUrl = request.getUrl().toString();
        view.loadUrl("about:blank");
        MainActivity.triggerAutoNext(mainActivity);
    }

    /**
     * The activity provides the files directory, the lazily built media cache and the shared
     * page-state flags.
     */
    public final MainActivity activity;

    public AppWebViewClient(MainActivity mainActivity)
    {
        activity = mainActivity;
    }
}
