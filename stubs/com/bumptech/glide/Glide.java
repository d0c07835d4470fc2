// Stand-in for Glide (its published artifact needs AndroidX, which is not served here): loads a
// resource id, a Uri or path string, or a Bitmap into an ImageView at once.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public class Glide {

    private Object model;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(Object model) {
        this.model = model;
        return this;
    }

    public Glide thumbnail(float sizeMultiplier) {
        return this;
    }

    public void into(ImageView view) {
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
        } else if (model instanceof Bitmap) {
            view.setImageBitmap((Bitmap) model);
        } else if (model instanceof Uri) {
            view.setImageURI((Uri) model);
        } else if (model instanceof String) {
            view.setImageURI(Uri.parse((String) model));
        }
    }
}
