package zui.preference;

import android.graphics.drawable.Drawable;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

public class RadioButtonPreference extends TwoStatePreference {

    private View itemView;
    private Drawable background;

    /**
     * A null drawable is stored but never applied, so the row keeps its current background.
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

        // Each bind copies isChecked onto the button1 control, so a rebound row shows the current
        // value; a control that is not Checkable is left alone.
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
        itemView = super.onCreateView(parent);
        throw null;
    }

    protected RadioButtonPreference() {
        super(null);
    }

}
