/*
 * Shows an image fetched by URL through an ImageManager, taken from the application context or
 * passed in. setImageURL records the URL as the current request, then either shows a bitmap the
 * manager returns at once or posts a delayed asynchronous request. Results come back through
 * onReceived, which drops null bitmaps and results for any URL but the latest, and optionally
 * passes the bitmap through a RemoteImageCallback before setting it.
 */
package com.bravilin.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravilin.utils.managers.ImageManager;

public class RemoteImageView extends ImageView implements ImageManager.OnImageReceivedListener {
    
    /**
     * Latest requested URL; the delayed request and onReceived both compare against it, so a view
     * switched to another URL ignores older results.
     */
    private String mImageUrl;
    
    private RemoteImageCallback mRemoteImageCallback;
    
    private Handler mHandler = new Handler();
    
    public interface RemoteImageCallback {
        public Bitmap onProcess(RemoteImageView sender, Bitmap bitmap);
    }
    
    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemoteImageView(Context context) {
        this(context, null, 0);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setImageURL(String url) {
        
        Context context = getContext().getApplicationContext();
        
        ImageManager imageManager = null;
        
        if (context instanceof ImageManager.ImageManagerContainer) {
            imageManager = ((ImageManager.ImageManagerContainer)context).getImageManager();
        } else {
            // The one-argument overload needs the application class to supply the manager.
            throw new IllegalStateException("Application class must implement ImageManagerContainer!");
        }
        
        setImageURL(url, imageManager);
        
    }
    
    public void setImageURL(final String url, final ImageManager imageManager) {
        
        // A null URL leaves the current image and the stored URL unchanged.
        if (url == null) {
            return;
        }
        
        mImageUrl = url;
        
        Bitmap bitmap = imageManager.get(url, true);
        
        if (bitmap != null) {
            onReceived(url, bitmap);
        } else {
            // Request the image after a short delay, unless the URL has changed meanwhile
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    // If setImageURL is called with another URL within the 300 ms delay, this
                    // request is skipped; for example, setting A then B 100 ms later sends only
                    // B's request.
                    if (mImageUrl.equals(url)) {
                        imageManager.get(url, RemoteImageView.this);
                    }
                }
            }, 300);
        }
        
    }
      
    @Override
    public void onReceived(String url, Bitmap bitmap) {
        
        if (bitmap == null) {
            return;
        }
        
        if (mImageUrl.equals(url)) {
            
            if (mRemoteImageCallback != null) {
                
                Bitmap processedBitmap = mRemoteImageCallback.onProcess(this, bitmap);
                
                // A null result from the callback keeps whatever image is already shown.
                if (processedBitmap != null) {
                    setImageBitmap(processedBitmap);
                }
                
            } else {
                setImageBitmap(bitmap);
            }
            
        }
        
    }
    
    /**
     * A callback used to process (i.e. create a version based on the device screen or round the corners)
     * a Bitmap before it is actually set on an ImageView
     */
    public void setRemoteImageCallback(RemoteImageCallback callback) {
        mRemoteImageCallback = callback;
    }

}
