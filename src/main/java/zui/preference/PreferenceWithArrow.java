/*
 * Preference row with a forward-arrow widget, built on the project's Preference. onCreateView
 * picks the label or standard layout and the arrow widget before the base inflates the row.
 * onBindView caps the title width, using a separate limit when an icon is visible, and repaints
 * any stored background.
 */
package zui.preference;

import android.util.AttributeSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zui.platform.R;

public class PreferenceWithArrow extends Preference {

    public static int LABEL_LAYOUT_TYPE;

    /**
     * Static, so every instance shares them. Each constructor reloads them, in pixels, from its
     * own context's resources.
     */
    private static int sTitleMaxWidth;
    private static int sTitleMaxWidthWithIcon;

    private int layoutType;

    private LinearLayout widgetFrame;

    /**
     * This class keeps its own row and background. Because setBackground is overridden, the
     * parent's background field stays null and the parent's onBindView paints nothing.
     */
    private View itemView;
    private Drawable background;

    @Override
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
        View titleView = view.findViewById(android.R.id.title);
        widgetFrame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        if (titleView != null) {
            // Example: with a visible icon the title is capped at
            // preference_title_max_width_with_icon pixels, otherwise at
            // preference_title_max_width. A title view that is not a TextView is left alone.
            int maxWidth = sTitleMaxWidth;
            View iconView = view.findViewById(android.R.id.icon);
            if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
                maxWidth = sTitleMaxWidthWithIcon;
            }
            if (titleView instanceof TextView) {
                ((TextView) titleView).setMaxWidth(maxWidth);
            }
        }

        if (background != null && itemView != null) {
            itemView.setBackground(background);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Both resources must be set before super.onCreateView, which inflates from them.
        // layoutType is compared with the shared LABEL_LAYOUT_TYPE; a match picks the label layout
        // and anything else picks preference_zui.
        if (layoutType == LABEL_LAYOUT_TYPE) {
            setLayoutResource(R.layout.zui_preference_label);
        } else {
            setLayoutResource(R.layout.preference_zui);
        }
        setWidgetLayoutResource(R.layout.preference_widget_forward);
        itemView = super.onCreateView(parent);
        return itemView;
    }

    public PreferenceWithArrow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        sTitleMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.preference_title_max_width);
        sTitleMaxWidthWithIcon = context.getResources().getDimensionPixelSize(
                R.dimen.preference_title_max_width_with_icon);
    }

    public PreferenceWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public PreferenceWithArrow(Context context) {
        this(context, null);
    }
}
