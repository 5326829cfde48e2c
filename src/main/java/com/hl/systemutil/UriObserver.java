package com.hl.systemutil;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * ContentObserver that hands every change, with the Uri that changed, on to one listener. The
 * changes arrive on the looper of the Handler given here.
 */
public class UriObserver extends ContentObserver {
    private UriChangeListener listener;

    public UriObserver(Handler handler) {
        super(handler);
    }

    public void setOnUriChangeListener(UriChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (listener != null) {
            listener.change(selfChange, uri);
        }
    }

    public interface UriChangeListener {
        void change(boolean selfChange, Uri uri);
    }
}
