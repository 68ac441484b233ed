package cn.com.torlario.yuoa.view;

import android.content.Context;
import android.util.AttributeSet;

import com.daldara.geslock.view.GesCircleImageView;

/**
 * The gesture module's round image under the office app's name.
 */
public class CircleImageView extends GesCircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
