/*
 * Two-state preference shown with a radio-button widget. It keeps a stored row background the same
 * way as the other project preferences: setBackground paints the current row at once if one
 * exists, and onBindView repaints it.
 */
package zui.preference;

import android.util.AttributeSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import zui.platform.R;

public class RadioButtonPreference extends TwoStatePreference {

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
        // The row bound now, which may be a recycled one this preference did not create.
        itemView = view;

        // Pushes isChecked into the widget with id button1 on every bind, so a recycled row shows
        // this preference's state. A view that is not Checkable is left unchanged.
        View radioButton = view.findViewById(android.R.id.button1);
        if (radioButton != null && radioButton instanceof Checkable) {
            ((Checkable) radioButton).setChecked(isChecked());
        }

        if (background != null && itemView != null) {
            itemView.setBackground(background);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Recorded so setBackground can paint the row before the first bind.
        itemView = super.onCreateView(parent);
        return itemView;
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Set after super so it replaces whatever widget layout the style supplied.
        setWidgetLayoutResource(R.layout.preference_widget_radiobutton);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public RadioButtonPreference(Context context) {
        this(context, null);
    }

}
