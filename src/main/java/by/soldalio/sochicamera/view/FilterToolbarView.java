/*
 * Shows a filter label in a toolbar and keeps the last text given to it, so getText returns the
 * stored string rather than reading the TextView. The label view is found in onFinishInflate, so
 * setText must come after inflation.
 */
package by.soldalio.sochicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.sochicamera.R;

public class FilterToolbarView extends RelativeLayout {

    private String mText;
    private TextView mFilterTextView;

    public FilterToolbarView(Context context) {
        super(context);
    }

    public FilterToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getText() {
        return mText;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFilterTextView = (TextView) findViewById(R.id.filterTextView);
    }

    public void setText(String text) {
        mText = text;
        mFilterTextView.setText(mText);
    }
}
