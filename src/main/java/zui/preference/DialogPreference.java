/*
 * Adds a settable background to the framework DialogPreference, and stays abstract like it. The
 * drawable is kept in a field and applied to the row view either at once, if a view already
 * exists, or when onCreateView builds the next one.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The framework's DialogPreference row with the card background that PreferenceCategory gives it.
 */
public abstract class DialogPreference extends android.preference.DialogPreference {

    private View itemView;
    private Drawable background;

    public DialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackground(Drawable background) {
        this.background = background;
        // A view that already exists is updated at once; otherwise the stored drawable is applied
        // in onCreateView. Passing null leaves the current view's background unchanged.
        if (itemView != null && background != null) {
            itemView.setBackground(background);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The row can be created more than once, for example when a list rebuilds it, so the field
        // always tracks the newest view.
        itemView = super.onCreateView(parent);
        if (background != null) {
            itemView.setBackground(background);
        }
        return itemView;
    }
}
