// Stand-in for ongakuer PhotoDraweeView (not served): a Fresco image view showing one photo (no pinch zoom).
package me.relex.photodraweeview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {
    public PhotoDraweeView(Context context) { super(context); }

    public PhotoDraweeView(Context context, AttributeSet attrs) { super(context, attrs); }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setPhotoUri(Uri uri) { setImageURI(uri); }
}
