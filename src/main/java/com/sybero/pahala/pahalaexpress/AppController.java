/*
 * Application subclass that holds one process-wide Volley request queue, reached through a static
 * instance that is set when the application is created.
 */
package com.sybero.pahala.pahalaexpress;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application{

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue requestQueue;

    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until the application's onCreate has run.
     */
    public static synchronized AppController getInstance(){
        return instance;
    }

    public RequestQueue getRequestQueue(){
        // The queue is built on first use with the application context, so it is not tied to any
        // single activity.
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req){
        // Every request gets the same tag, so all of them can be cancelled together through it.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
