/*
 * Glide name adapter: e_2.b(context).a(url).a(imageView) is Glide.with(context).load(url).into(imageView).
 */
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class e_2 {
    private final Context context;
    private String url;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 b(Context context) {
        return new e_2(context);
    }

    public e_2 a(String url) {
        this.url = url;
        return this;
    }

    public void a(ImageView view) {
        Glide.with(context).load(url).into(view);
    }
}
