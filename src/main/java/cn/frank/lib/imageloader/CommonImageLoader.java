/*
 * Singleton entry that builds one Request per URL. The error and placeholder resources are set
 * fluently, and into hands everything to Glide, bound to the target view's lifecycle.
 */
package cn.frank.lib.imageloader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** 图片加载，交给 Glide 在后台线程加载 */
public class CommonImageLoader {

    private static final CommonImageLoader INSTANCE = new CommonImageLoader();

    public static CommonImageLoader getInstance() {
        return INSTANCE;
    }

    public Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;
        /**
         * Both resource ids stay 0 when error or placeholder is not called.
         */
        private int errorRes;
        private int placeholderRes;

        Request(String url) {
            this.url = url;
        }

        public Request error(int res) {
            errorRes = res;
            return this;
        }

        public Request placeholder(int res) {
            placeholderRes = res;
            return this;
        }

        public void into(ImageView imageView) {
            Glide.with(imageView).load(url).error(errorRes).placeholder(placeholderRes).into(imageView);
        }
    }
}
