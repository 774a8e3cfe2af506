package com.pelralia.volley;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.pelralia.volley.util.MemoryImageCache;
import com.pelralia.volley.util.Preconditions;

/**
 * Carries the settings VolleyPlus.init reads: a base URL, an HTTP stack and an image cache. It is
 * built only through Builder, whose build step requires the base URL and fills defaults for the
 * other two.
 */
public final class VolleyConfig {
    final String baseUrl;//baseUrl 可访问资源前部分路径
    final HttpStack httpStack;
    final ImageLoader.ImageCache imageCache;

    private VolleyConfig(Builder builder) {
        baseUrl = builder.baseUrl;
        httpStack = builder.httpStack;
        imageCache = builder.imageCache;
    }

    /**Volley设置构造器**/
    public static class Builder {
        private String baseUrl;
        private HttpStack httpStack;
        private ImageLoader.ImageCache imageCache;
        /**
         * Passes the value through Preconditions.checkNotNull with the message "baseUrl == null";
         * returns the builder for chaining.
         */
        public Builder setBaseUrl(String baseUrl){
            this.baseUrl=Preconditions.checkNotNull(baseUrl,"baseUrl == null");
            return this;
        }
        public Builder setHttpStack(HttpStack httpStack){
            this.httpStack=Preconditions.checkNotNull(httpStack,"httpStack == null");
            return this;
        }

        public VolleyConfig build(){
            // Defaults must be applied before the constructor copies the builder's fields.
            this.applyDefaults();
            return new VolleyConfig(this);
        }
        private void applyDefaults(){
            if(null==baseUrl){
                // Base URL has no default, so build fails with IllegalArgumentException when it
                // was never set.
                throw new IllegalArgumentException("Base URL required.");
            }
            if(null==httpStack){
                //为空时使用默认的网络栈
                this.httpStack=new HurlStack();
            }
            // The builder has no setter for the image cache, so it is always set here to a
            // MemoryImageCache.
            if(null==imageCache){
                //为空时使用内存缓存
                imageCache=new MemoryImageCache();
            }

        }
    }
}
