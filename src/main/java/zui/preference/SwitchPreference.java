/*
 * Platform switch preference that asks the project's Switch widget for forced vibration whenever
 * its checked state is set, and that keeps a stored row background. onBindView remembers the
 * Switch in the last bound row. setChecked flags that widget before the base updates the state.
 */
package zui.preference;

import android.util.AttributeSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import zui.widget.Switch;

public class SwitchPreference extends android.preference.SwitchPreference {

    private Switch switchWidget;
    private View itemView;
    private Drawable background;

    public void setBackground(Drawable background) {
        this.background = background;
        if (itemView != null && background != null) {
            itemView.setBackground(background);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Only a zui.widget.Switch is kept; a platform switch in that slot leaves switchWidget as
        // it was.
        View action = view.findViewById(android.R.id.switch_widget);
        if (action != null && action instanceof Switch) {
            switchWidget = (Switch) action;
        }

        // Unlike the other project preferences, this onBindView does not update itemView, so the
        // background goes to the row made in onCreateView.
        if (background != null && itemView != null) {
            itemView.setBackground(background);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        itemView = super.onCreateView(parent);
        return itemView;
    }

    @Override
    public void setChecked(boolean checked) {
        // Before any bind, switchWidget is null and only the base state changes. The flag is set
        // before super.setChecked so it is already on when the new state reaches the widget.
        if (switchWidget != null) {
           switchWidget.setForceVibration(true);
        }
        super.setChecked(checked);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchPreferenceStyle);
    }

    public SwitchPreference(Context context) {
        this(context, null);
    }

}
