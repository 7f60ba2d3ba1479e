/*
 * Stand-in for com.stfalcon:frescoimageviewer (not served): a full-screen dialog showing the image
 * at the start position with Fresco's SimpleDraweeView. A tap or Back closes it.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ImageViewer {

    public static class Builder {

        private final Context context;
        private final List<String> images;
        private int startPosition = 0;

        public Builder(Context context, List<String> images) {
            this.context = context;
            this.images = images;
        }

        public Builder setStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        public void show() {
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // Only the image at startPosition is loaded; the library's viewer, unlike this stub,
            // lets the user swipe through every image in the list and zoom.
            imageView.setImageURI(images.get(startPosition));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(imageView);
            dialog.show();
        }
    }
}
