package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the reply panel's icons and the photo grid's close glyph are drawn in.
 */
public class CommTextView extends TextView {

    /**
     * Kept so code can build the view directly without attributes or a style.
     */
    public CommTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so without it the view can't be used in XML.
     */
    public CommTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
