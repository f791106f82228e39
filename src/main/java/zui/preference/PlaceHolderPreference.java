/*
 * Preference whose row is always inflated from the preference_placeholder_zui layout, so any
 * layout resource set through the base class is not used for this row; it adds no other behavior.
 */
package zui.preference;

import android.util.AttributeSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zui.platform.R;

public class PlaceHolderPreference extends android.preference.Preference {

    /**
     * Kept from the constructor only to reach the layout inflater in onCreateView.
     */
    private Context context;

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Inflated without attaching (false), because the caller that asked for the row adds the
        // returned view to parent itself.
        return ((LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.preference_placeholder_zui, parent, false);
    }

    public PlaceHolderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public PlaceHolderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PlaceHolderPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public PlaceHolderPreference(Context context) {
        this(context, null);
    }

}
