/*
 * Holds one process-wide Volley request queue and image loader, both created lazily on first use
 * from the Context passed to the first getInstance call.
 */
package app.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance;
    private Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed in
     * later calls is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // set the default tag
        request.setTag("TAG");

        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        // Makes sure requestQueue is set, because the loader below reads the field directly.
        getRequestQueue();

        if (imageLoader == null) {
            // Built once and backed by a cache of the default size.
            imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());

        }

        return this.imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);

        }

        return requestQueue;
    }
}
