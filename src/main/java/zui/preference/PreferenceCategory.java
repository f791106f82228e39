/*
 * Preference category that can lay out its children as cards and adjusts its own header row. When
 * the cardStyle attribute is set and DeviceUtils reports card style enabled, onAttachedToActivity
 * picks a top, middle, bottom or whole-card background for each child by position. It hands each
 * one to applyBackground, which knows only the project's preference types. onBindView shows the
 * summary or the title but not both; when neither shows, it turns the header into a spacer or
 * shows a divider. The header view is inflated from a layout resource this class keeps itself.
 */
package zui.preference;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import util.DeviceUtils;

import zui.platform.R;

public class PreferenceCategory extends android.preference.PreferenceCategory {

    /**
     * Starts as the layout the base constructor resolved and is changed only by setLayoutResource;
     * onCreateView inflates it.
     */
    private int layoutResource;
    /**
     * Kept for the inflater in onCreateView and for loading card drawables.
     */
    private Context context;

    /** 是否为卡片风格 */
    private boolean cardStyle;

    private View inflatedView;

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        int count = getPreferenceCount();
        // Example: one child gets the whole-card shape; three children get top, middle and bottom;
        // two get top and bottom.
        if (cardStyle && count > 0 && DeviceUtils.isCardStyleEnabled()) {
            if (count == 1) {
                Drawable background = context.getDrawable(R.drawable.preference_item_card_whole_bg);
                applyBackground(getPreference(0), background);
            } else {
                for (int i = 0; i < count ; i++) {
                    Drawable background = null;
                    // A null child is skipped but still counts for position, so if the first child
                    // is null no child gets the top shape.
                    if (getPreference(i) == null) {
                        continue;
                    }
                    if (i == 0) {
                        background = context.getDrawable(R.drawable.preference_item_card_top_bg);
                    } else if (i == count - 1) {
                        background = context.getDrawable(R.drawable.preference_item_card_bottom_bg);
                    } else {
                        background = context.getDrawable(R.drawable.preference_item_card_middle_bg);
                    }
                    applyBackground(getPreference(i), background);
                }
            }
        }
    }

    /**
     * The first matching instanceof branch wins. PreferenceWithArrow is caught by the zui
     * Preference branch, and its overriding setBackground still runs. SwitchPreferenceX extends
     * the platform switch, not zui SwitchPreference, so it needs its own branch. Any type not
     * listed gets no background.
     */
    private void applyBackground(android.preference.Preference preference, Drawable background) {
        if (preference instanceof zui.preference.Preference) {
            ((zui.preference.Preference)preference).setBackground(background);
        } else if (preference instanceof zui.preference.PreferenceWithArrow) {
            ((zui.preference.PreferenceWithArrow)preference).setBackground(background);
        } else if (preference instanceof zui.preference.SwitchPreference) {
            ((zui.preference.SwitchPreference)preference).setBackground(background);
        } else if (preference instanceof zui.preference.SwitchPreferenceX) {
            ((zui.preference.SwitchPreferenceX)preference).setBackground(background);
        } else if (preference instanceof zui.preference.CheckBoxPreference) {
            ((zui.preference.CheckBoxPreference)preference).setBackground(background);
        } else if (preference instanceof zui.preference.RadioButtonPreference) {
            ((zui.preference.RadioButtonPreference)preference).setBackground(background);
        } else if(preference instanceof InLineEditTextPreference) {
            ((InLineEditTextPreference)preference).setBackground(background);
        } else if(preference instanceof DialogPreference) {
            ((DialogPreference)preference).setBackground(background);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView summary = (TextView)view.findViewById(android.R.id.summary);
        TextView title = (TextView)view.findViewById(android.R.id.title);
        View divider = view.findViewById(R.id.divider);

        // Summary takes priority: when it is visible, the title and divider are hidden.
        if (summary != null && summary.getVisibility() == View.VISIBLE) {
            if (title != null) {
                title.setVisibility(View.GONE);
            }

            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        } else if (title != null && title.getVisibility() == View.VISIBLE) {
            if (summary != null) {
                summary.setVisibility(View.GONE);
            }

            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        } else if (divider != null) {
            if (!cardStyle) {
                android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = context.getResources().getDimensionPixelSize(R.dimen.preference_card_top_padding);
                view.setLayoutParams(params);
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Inflated unattached from layoutResource directly, so the view always matches what
        // getLayoutResource reports.
        inflatedView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutResource, parent, false);
        return inflatedView;
    }

    @Override
    public int getLayoutResource() {
        return layoutResource;
    }

    @Override
    public void setLayoutResource(int layoutResId) {
        this.layoutResource = layoutResId;
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // Copied after super so the base's resolved layout becomes the starting value. Later
        // setLayoutResource calls only update this field.
        layoutResource = super.getLayoutResource();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCategory,
                defStyleAttr, defStyleRes);
        // cardStyle defaults to false when the attribute is absent or attrs is null. The array is
        // recycled right after this single read.
        cardStyle = array.getBoolean(R.styleable.PreferenceCategory_cardStyle, false);
        array.recycle();
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceCategoryStyle);
    }

    public PreferenceCategory(Context context) {
        this(context, null);
    }
}
