/*
 * Preference that can carry a background drawable for its row. setBackground stores the drawable
 * and paints it at once if a row exists. onCreateView and onBindView record the current row, and
 * onBindView repaints it, so a background set before the row is built, or a recycled row, still
 * ends up with it.
 */
package zui.preference;

import android.util.AttributeSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class Preference extends android.preference.Preference {

    private View itemView;
    private Drawable background;

    /**
     * A null drawable is stored but never applied, so it leaves the row's current background in
     * place.
     */
    public void setBackground(Drawable background) {
        this.background = background;
        if (itemView != null && background != null) {
            itemView.setBackground(background);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The row bound now, which may be a recycled one this preference did not create.
        itemView = view;
        if (background != null && itemView != null) {
            itemView.setBackground(background);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        itemView = super.onCreateView(parent);
        return itemView;
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public Preference(Context context) {
        this(context, null);
    }
}
