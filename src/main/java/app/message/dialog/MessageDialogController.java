/*
 * Builds and sizes the body of a message dialog in one of four modes chosen by viewType. The modes
 * are warning text with optional item rows, icon and check box; items joined into one text block;
 * a text editor with a hint and a timed error line; or titled groups of items under a description
 * whose link substrings are clickable. Builder.apply copies its fields into the controller through
 * setters, and most setters both store the value and update the matching view if it has already
 * been inflated. bindContent calls one inflate method and puts its result into the content frame.
 * Layout listeners then cap the scroll view or window height after each layout, using limits that
 * depend on the horizontal flag.
 */
package app.message.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import app.dialog.MessageDialog;
import zui.platform.R;

/**
 * An internal controller that manages the message dialog interaction and appearance.
 */
public class MessageDialogController extends BaseAlertController {

    /**
     * Values of viewType that bindContent switches on; any other value inflates nothing.
     * setItemStyle writes into viewType, while itemStyle comes from setItems.
     */
    private static final int VIEW_TYPE_INFO = 0;
    private static final int VIEW_TYPE_ITEMS = 1;
    private static final int VIEW_TYPE_EDITOR = 2;
    private static final int VIEW_TYPE_GROUPS = 3;

    /**
     * itemStyle 1 builds rows from pairedTitleLayout and this value builds them from
     * pairedMessageLayout; any other style makes addItemRows add nothing.
     */
    private static final int PAIRED_ITEM_STYLE_MESSAGE = 2;

    private int viewType;
    private int itemStyle;
    private int editorLayout;
    private int infoLayout;
    private int warningLayout;
    private int permissionLayout;
    private int pairedTitleLayout;
    private int iconViewLayout;
    private int pairedMessageLayout;
    private int groupItemLayout;
    /**
     * Size limits read from dimension resources in the constructor; the ones ending in Horizontal
     * replace the plain ones when the horizontal flag is set.
     */
    private int centerMaxHeight;
    private int centerWidth;
    private int maxHeight;
    private int maxHeightHorizontal;
    private int centerMaxHeightHorizontal;
    private int checkBoxMinHeight;
    /**
     * Floor for the measured check box height in the scroll sizing listener, so a check box not
     * yet measured still reserves space.
     */
    private final int checkBoxDefaultHeight;
    private int dialogWidth;
    private int dividerHeight;
    private int iconResId;
    /**
     * Scratch values rewritten on every layout pass by the listeners in inflateInfoView and
     * bindButtons. Both write titleHeight and buttonPanelHeight, but only the inflateInfoView
     * listener adds dividerHeight into buttonPanelHeight.
     */
    private int availableHeight;
    private int titleHeight;
    private int extraSpace;
    private int buttonPanelHeight;
    private int contentHeight;
    private int checkBoxHeight;

    /**
     * Margin that setScrollMargins puts above and/or below the scroll view.
     */
    private final int textVerticalMargin;

    private boolean keepSoftInput;
    private boolean checkBoxChecked;
    private boolean centerLayout;
    private boolean horizontal;
    /**
     * Starts true; inflateInfoView clears it when the check box is the only content, and
     * bindContent then keeps the empty spacer hidden.
     */
    private boolean emptyViewVisible = true;

    private CompoundButton.OnCheckedChangeListener checkBoxListener;
    /**
     * The editor views are assigned only by inflateEditor and stay null in other modes, so every
     * setter checks before touching them. messageView here is the editor's error line, separate
     * from the base class messageView used by inflateInfoView.
     */
    private EditText editText;
    private TextView hintView;
    private TextView messageView;
    private View emptyView;
    private View contentView;
    private CharSequence[] items;
    private CharSequence[] itemSubtitles;
    private ImageView iconView;
    private TextView iconMessageView;
    private TextView iconHintView;
    private CheckBox checkBox;
    private ScrollView scrollView;

    /**
     * Editor values: message is shown in hintView above the field, errorText in the error line,
     * text and hint go into the EditText itself.
     */
    private CharSequence hint;
    private CharSequence message;
    private CharSequence errorText;
    private CharSequence text;
    private CharSequence checkBoxText;
    private CharSequence iconText;

    private TextWatcher textWatcher;

    private Drawable editBackground;
    private Drawable errorBackground;
    private Drawable iconDrawable;

    /**
     * Posted on editText by updateMessage. Calling setErrorText(null) passes its change check only
     * while an error is still set, so a run after the error was already cleared does nothing.
     */
    private final Runnable clearErrorRunnable = new Runnable() {
        @Override
        public void run() {
            setErrorText(null);
        }
    };
    /**
     * Description for the groups view. inflateGroupsView replaces its text with a spanned copy
     * that carries the link spans.
     */
    public MessageSpec description;

    private List<Group> groups;
    /**
     * Text placed between an item and its subtitle when inflateItemsView joins them.
     */
    private final String pairedSeparator;
    private CharSequence iconHint;

    /**
     * Input for the groups view: one titled block per Group, one row per Item. Item is an inner,
     * non-static class, so creating one needs an enclosing Group instance.
     */
    public static class Group {
        public CharSequence title;
        public List<Item> items;

        public class Item {
            public CharSequence title;
            public CharSequence message;
            public Drawable icon;
        }
    }

    /**
     * Reads layouts, drawables and dimensions once, so later inflation and sizing only use stored
     * fields. Each styled attribute falls back to a built-in resource when the theme leaves it
     * unset.
     */
    public MessageDialogController(Context context, DialogInterface di, Window window) {
        super(context, di, window);
        pairedSeparator = context.getResources().getString(R.string.message_dialog_paired_message_separator);
        // Attributes come from the theme's messageDialogStyle; there is no AttributeSet, so no
        // per-view attributes are read.
        TypedArray a = context.obtainStyledAttributes(
                null, R.styleable.MessageDialog, R.attr.messageDialogStyle, 0);
        // layoutResId and verticalButtonDividerLayout are base class fields; setting them here
        // picks the dialog frame that base class code inflates.
        layoutResId = a.getResourceId(R.styleable.MessageDialog_android_layout,
                R.layout.message_dialog);
        infoLayout = a.getResourceId(R.styleable.MessageDialog_infoLayout,
                R.layout.message_dialog_detailed_information);
        editorLayout = a.getResourceId(R.styleable.MessageDialog_editorLayout,
                R.layout.message_dialog_editor);
        warningLayout = a.getResourceId(R.styleable.MessageDialog_warningLayout,
                R.layout.message_dialog_warning);
        permissionLayout = a.getResourceId(R.styleable.MessageDialog_permissionLayout,
                R.layout.message_dialog_permission);
        pairedTitleLayout = a.getResourceId(R.styleable.MessageDialog_pairedItemHighlightTitleLayout,
                R.layout.message_dialog_warning_item_highlight_title);
        pairedMessageLayout = a.getResourceId(R.styleable.MessageDialog_pairedItemHighlightMessageLayout,
                R.layout.message_dialog_warning_item_highlight_message);
        groupItemLayout = a.getResourceId(R.styleable.MessageDialog_groupItemLayout,
                R.layout.message_dialog_group_item);
        iconViewLayout = a.getResourceId(R.styleable.MessageDialog_iconViewLayout,
                R.layout.message_dialog_warning_icon_view);
        textVerticalMargin = a.getDimensionPixelSize(R.styleable.MessageDialog_textViewVerticalMargin,
                context.getResources().getDimensionPixelSize(R.dimen.message_dialog_text_vertical_margin_zui));
        dialogWidth = a.getDimensionPixelSize(R.styleable.MessageDialog_dialogWidth, 1080);
        // Plain resource dimensions, not styleable, so themes cannot override these limits.
        checkBoxMinHeight = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_check_box_height_zui);
        maxHeight = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_max_height_zui);
        maxHeightHorizontal = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_max_height_zui_horizontal);
        centerMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.center_dialog_max_height_zui);
        centerMaxHeightHorizontal = context.getResources().getDimensionPixelSize(R.dimen.center_dialog_max_height_zui_horizontal);
        centerWidth = context.getResources().getDimensionPixelSize(R.dimen.center_dialog_width_zui);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_bar_divider_height);
        extraSpace = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_extra_space);
        checkBoxDefaultHeight = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_check_box_default_height_zui);

        // getDrawable returns null for an unset attribute, which triggers the resource fallback;
        // after this, setEditBackground never receives a null drawable.
        editBackground = a.getDrawable(R.styleable.MessageDialog_android_editTextBackground);
        if (editBackground == null) {
            editBackground = context.getResources().getDrawable(R.drawable.edit_text_zui);
        }
        errorBackground = a.getDrawable(R.styleable.MessageDialog_editTextErrorBackground);
        if (errorBackground == null) {
            errorBackground = context.getResources().getDrawable(R.drawable.edit_text_error_bg_zui);
        }

        verticalButtonDividerLayout = a.getResourceId(R.styleable.MessageDialog_verticalButtonDivider,
                R.layout.message_dialog_vertical_button_divider);

        // Every read from the array comes before this; a recycled TypedArray must not be read
        // again.
        a.recycle();
    }

    /**
     * Mirrors errorText into the editor's error line. Non-empty text makes the line visible and
     * switches the field to errorBackground; null or empty hides the line and restores
     * editBackground. Callers reach this only after inflateEditor has set editText.
     */
    private void updateMessage() {
        messageView.setText(errorText);
        if (errorText != null && errorText.length() > 0) {
            messageView.setVisibility(View.VISIBLE);
            setEditBackground(true);
            // Each non-empty error schedules clearErrorRunnable, which hides the error after 2000
            // ms unless cancelClearError() removes it first. A clear pending for an earlier error
            // is dropped, so the new one gets its full time.
            editText.removeCallbacks(clearErrorRunnable);
            editText.postDelayed(clearErrorRunnable, 2000);
        } else {
            messageView.setVisibility(View.GONE);
            setEditBackground(false);
        }
    }

    /**
     * Example: (true, false) gives the scroll view a top margin of textVerticalMargin and a bottom
     * margin of 0. The cast requires the scroll view's parent to be a LinearLayout; with no scroll
     * view this does nothing.
     */
    private void setScrollMargins(boolean top, boolean bottom) {
        if (scrollView != null) {
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
            lp.setMargins(0, top ? textVerticalMargin : 0, 0, bottom ? textVerticalMargin : 0);
            scrollView.setLayoutParams(lp);
        }
    }

    /**
     * Returns null when editorLayout is not a positive resource id, and bindContent then treats
     * the dialog as having no content.
     */
    private View inflateEditor(ViewGroup contentFrame) {
        View contentView = null;

        if (editorLayout > 0) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft
            // keyboard, and ADJUST_RESIZE shrinks the window instead of covering the field when
            // the keyboard opens.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Not attached here; bindContent clears the frame and adds the returned view.
            contentView = inflater.inflate(editorLayout, contentFrame, false);
            editText = contentView.findViewById(android.R.id.edit);
            hintView = contentView.findViewById(android.R.id.hint);
            messageView = contentView.findViewById(android.R.id.message);
            emptyView = contentView.findViewById(android.R.id.empty);

            // Null text or hint leaves the values defined in the layout in place.
            if (text != null) {
                editText.setText(text);
            }

            if (hint != null) {
                editText.setHint(hint);
            }

            // Registers a watcher given through setTextWatcher before inflation; watchers given
            // afterwards are added by setTextWatcher itself.
            if (textWatcher != null) {
                editText.addTextChangedListener(textWatcher);
            }

            // The editor's message is shown above the field; null or empty hides that line
            // entirely.
            if (message != null && message.length() > 0) {
                hintView.setText(message);
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }
            // Applies an errorText set before inflation, which also starts its two-second clear
            // timer.
            updateMessage();
        }
        return contentView;
    }

    /**
     * Inserted at index 0, so the icon block sits above every other child of contentView. A
     * resource id takes priority over a drawable.
     */
    private void inflateIconView(ViewGroup contentView) {
        View icon = inflater.inflate(iconViewLayout, contentView, false);
        iconView = icon.findViewById(R.id.icon);
        iconMessageView = icon.findViewById(R.id.message);
        iconHintView = icon.findViewById(R.id.iconHint);
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        } else if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        } else {
            // Without an image, the message text takes over the icon view's padding so its spacing
            // stays the same once the icon is gone.
            iconMessageView.setPadding(iconView.getPaddingLeft(), iconView.getPaddingTop(),
                    iconView.getPaddingRight(), iconView.getPaddingBottom());
            iconView.setVisibility(View.GONE);
        }
        // Null or empty icon text and hint collapse their lines independently.
        if (iconText != null && iconText.length() > 0) {
            iconMessageView.setText(iconText);
            iconMessageView.setVisibility(View.VISIBLE);
        } else {
            iconMessageView.setVisibility(View.GONE);
        }

        if (iconHint != null && iconHint.length() > 0) {
            iconHintView.setText(iconHint);
            iconHintView.setVisibility(View.VISIBLE);
        } else {
            iconHintView.setVisibility(View.GONE);
        }
        contentView.addView(icon, 0, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Joins items into one text block, one entry per line. Example: items {A, B} and subtitles {x,
     * y} give A, separator, space, x, then a newline, then B, separator, space, y. With only
     * subtitles, each subtitle gets its own line; with neither array, this returns null.
     */
    private View inflateItemsView(ViewGroup contentFrame) {
        View contentView = null;
        boolean hasItems = items != null && items.length > 0;
        boolean hasSubtitles = itemSubtitles != null && itemSubtitles.length > 0;

        if (!hasItems && !hasSubtitles) {
            return null;
        }

        if (infoLayout > 0) {
            contentView = inflater.inflate(infoLayout, contentFrame, false);
            TextView messageView = contentView.findViewById(R.id.message);
            StringBuilder sb = new StringBuilder();
            if (hasItems) {
                for (int i = 0; i < items.length; i++) {
                    sb.append(items[i]);
                    if (hasSubtitles) {
                        sb.append(pairedSeparator).append(" ").append(itemSubtitles[i]);
                    }
                    // No newline after the last entry, so the text ends without an empty line.
                    if (i != items.length - 1) {
                        sb.append("\n");
                    }
                }
            } else {
                for (int i = 0; i < itemSubtitles.length; i++) {
                    sb.append(itemSubtitles[i]);
                    if (i != itemSubtitles.length - 1) {
                        sb.append("\n");
                    }
                }
            }
            messageView.setText(sb.toString());
            // Fixed id of the detailed information view
            contentView.setId(4097);
        }
        return contentView;
    }

    /**
     * Adds one row per item, pairing items[i] with itemSubtitles[i], so subtitles must be at least
     * as long as items. inflateInfoView calls this only when both arrays are non-empty.
     */
    private void addItemRows(ViewGroup contentPanel) {
        int pairedItemLayoutId = -1;
        if (itemStyle == 1) {
            pairedItemLayoutId = pairedTitleLayout;
        } else if (itemStyle == PAIRED_ITEM_STYLE_MESSAGE) {
            pairedItemLayoutId = pairedMessageLayout;
        }
        if (pairedItemLayoutId > 0) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The same params object is reused for every row.
            final int count = items.length;
            for (int i = 0; i < count; i++) {
                addItemRow(contentPanel, pairedItemLayoutId, params, items[i], itemSubtitles[i], i, count);
            }
        }
    }

    /**
     * Builds one block per Group into contentPanel, then the description below it. Returns null
     * only when permissionLayout is not a positive id. Empty or null groups still produce the
     * layout with just the description.
     */
    private View inflateGroupsView(ViewGroup contentFrame) {
        View contentView = null;

        if (permissionLayout > 0) {
            // Orientation comes from isLandscape here, not from the horizontal field that
            // setHorizontal sets.
            boolean horizontal = isLandscape();
            contentView = inflater.inflate(permissionLayout, contentFrame, false);
            // Also kept in the field, unlike the other inflate methods, which only return their
            // view.
            this.contentView = contentView;
            final LinearLayout contentPanel = contentView.findViewById(R.id.contentPanel);
            final TextView descriptionView = contentView.findViewById(R.id.message);
            if (contentPanel != null && groups != null && groups.size() > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                boolean isLastGroup;
                for (int i = 0; i < this.groups.size(); i++) {
                    Group group = this.groups.get(i);
                    // Only the final item of the final group counts as last, so only that one row
                    // loses its bottom padding.
                    isLastGroup = i == this.groups.size() - 1;
                    // A fresh group container per Group; its title stays as laid out when the
                    // group title is empty.
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.message_dialog_group, contentPanel, false);
                    if (layout != null) {
                        // Group title
                        if (!TextUtils.isEmpty(group.title)) {
                            TextView title = layout.findViewById(R.id.groupTitle);
                            if (title != null) {
                                title.setText(group.title);
                            }
                        }
                        // Group items
                        if (group.items != null && group.items.size() > 0) {
                            LinearLayout parentPanel = layout.findViewById(R.id.parentPanel);
                            if (parentPanel != null) {
                                for (int j = 0; j < group.items.size(); j++) {
                                    boolean lastItem = isLastGroup && j == group.items.size() - 1;
                                    addGroupItem(parentPanel, params, group.items.get(j), horizontal, lastItem);
                                }
                            }
                        }
                        // Group divider
                        View divider = layout.findViewById(R.id.divider);
                        // The last group hides its divider; every other divider gets a bottom
                        // margin matching the row spacing for the orientation.
                        if (divider != null) {
                            if (isLastGroup) {
                                divider.setVisibility(View.GONE);
                            } else {
                                LinearLayout.LayoutParams dpl = (LinearLayout.LayoutParams) divider.getLayoutParams();
                                if (horizontal) {
                                    dpl.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_paired_item_vertical_padding_horizontal);
                                } else {
                                    dpl.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_paired_item_vertical_padding);
                                }
                                divider.setLayoutParams(dpl);
                                divider.setVisibility(View.VISIBLE);
                            }
                        }
                        contentPanel.addView(layout, params);
                    }
                }
            }

            // The padding is chosen before the description is checked, so it is also used as the
            // scroll view's bottom margin when there is no description.
            if (descriptionView != null) {
                final int descPadding;
                if (horizontal) {
                    descPadding = context.getResources()
                            .getDimensionPixelSize(R.dimen.message_dialog_permission_description_vertical_padding_horizontal);
                } else {
                    descPadding = context.getResources()
                            .getDimensionPixelSize(R.dimen.message_dialog_permission_description_vertical_padding);
                }
                if (description != null) {
                    if (description.links != null && description.links.length > 0) {
                        // Links are searched in the plain string form of the text, so spans
                        // already in the text are not reused as positions.
                        String fullText = String.valueOf(description.text);

                        SpannableString spannableString = new SpannableString(fullText);
                        int clickableTextColor = context.getColor(R.color.message_dialog_description_clickable_text_color);

                        for (CharSequence link : description.links) {
                            // Only the first occurrence of each link is spanned. Example: text
                            // "Read the terms" and link "terms" give start 9 and end 14, covering
                            // the range 9 to 14.
                            int determinedIndex = fullText.indexOf(String.valueOf(link));
                            int index = determinedIndex + link.length();

                            // A link not found gives -1 and an empty link gives start equal to
                            // end; both are skipped without a span.
                            if (determinedIndex > -1 && determinedIndex < spannableString.length()
                                    && index <= spannableString.length() && determinedIndex < index) {

                                spannableString.setSpan(new UnderlineSpan(), determinedIndex, index,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // The LinkSpan gets the original text and the link, so the
                                // listener is told which link in which description was tapped.
                                spannableString.setSpan(new LinkSpan(description.text, link, description.listener),
                                        determinedIndex, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                spannableString.setSpan(new ForegroundColorSpan(clickableTextColor),
                                        determinedIndex, index,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        // Overwrites the text in the shared spec, which setDescription holds by
                        // reference.
                        description.text = spannableString;
                    }
                    descriptionView.setText(description.text);
                    // ClickableSpan only gets clicks with LinkMovementMethod. The transparent
                    // highlight hides the selection color while a link is pressed.
                    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                    descriptionView.setHighlightColor(Color.TRANSPARENT);
                    descriptionView.setPadding(descriptionView.getPaddingLeft(), descPadding,
                            descriptionView.getPaddingRight(), descPadding);
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    // With no description, the space it would take becomes the scroll view's
                    // bottom margin.
                    descriptionView.setVisibility(View.GONE);
                    LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)
                            contentView.findViewById(R.id.scrollView).getLayoutParams();
                    ll.bottomMargin = descPadding;
                }
            }
        }
        return contentView;
    }

    /**
     * Warning mode, using the base class message and messageView rather than the editor fields.
     * The base message wins; without it, item rows are shown when both arrays are non-empty,
     * otherwise the icon is shown if one is set. The check box is added on top of any of these.
     */
    private View inflateInfoView(ViewGroup contentFrame) {
        View contentView = null;
        boolean hasContent = false;
        boolean iconShown = false;
        if (warningLayout > 0) {
            contentView = inflater.inflate(warningLayout, contentFrame, false);
            scrollView = contentView.findViewById(R.id.scrollView);
            super.messageView = contentView.findViewById(R.id.message);
            // The message view is removed from the panel, not just hidden, so item rows or the
            // icon take its place at the top.
            if (super.message == null || super.message.length() <= 0) {
                super.messageView.setVisibility(View.GONE);
                ViewGroup infoPanel = contentView.findViewById(R.id.contentPanel);
                infoPanel.removeView(super.messageView);
                if (items != null && items.length > 0 && itemSubtitles != null && itemSubtitles.length > 0) {
                    addItemRows(infoPanel);
                    hasContent = true;
                } else if (iconDrawable != null || iconResId != 0) {
                    inflateIconView(infoPanel);
                    hasContent = true;
                    // The icon block sets its own spacing, so the scroll view margins are cleared.
                    setScrollMargins(false, false);
                    iconShown = true;
                }
            } else {
                super.messageView.setText(super.message);
                bindMessageText(super.messageView, super.message, messageFlags);
                super.messageView.setVisibility(View.VISIBLE);
                adjustMessageView(super.messageView);
                hasContent = true;
            }

            // With a check box the view is kept even when it has no other content. Without one, it
            // is kept only if something was added, so an empty warning returns null.
            boolean keepContent = true;
            checkBox = contentView.findViewById(android.R.id.checkbox);
            if (checkBoxText != null && checkBoxText.length() > 0) {
                checkBox.setText(checkBoxText);
                checkBox.setChecked(checkBoxChecked);
                if (checkBoxListener != null) {
                    checkBox.setOnCheckedChangeListener(checkBoxListener);
                }
                checkBox.setVisibility(View.VISIBLE);
                if (hasContent) {
                    setScrollMargins(true, false);
                } else {
                    // The check box alone fills the dialog, so bindContent must not add the empty
                    // spacer as well.
                    emptyViewVisible = false;
                    setScrollMargins(false, false);
                }
            } else {
                checkBox.setVisibility(View.GONE);
                // The icon branch already set zero margins, which would otherwise be replaced by
                // top and bottom margins here.
                if (!iconShown) {
                    setScrollMargins(true, true);
                }
                keepContent = hasContent;
            }
            if (!keepContent) {
                contentView = null;
            }

            // The sizing listener is attached only when a check box is shown, because only then
            // must the scroll view share height with it.
            if (contentView != null && scrollView != null && checkBoxText != null && checkBoxText.length() > 0) {
                final ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
                final ViewGroup buttonPanel = (ViewGroup) window.findViewById(R.id.buttonPanel);
                contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Limit the scroll view to the space left by title, check box and buttons
                        if (titleView != null) {
                            titleHeight = titleView.getMeasuredHeight();
                        } else {
                            titleHeight = 0;
                        }
                        if (buttonPanel != null) {
                            buttonPanelHeight = buttonPanel.getMeasuredHeight() + dividerHeight;
                        } else {
                            buttonPanelHeight = 0;
                        }
                        if (checkBox != null) {
                            checkBoxHeight = checkBox.getMeasuredHeight();
                            if (checkBoxHeight < checkBoxDefaultHeight) {
                                checkBoxHeight = checkBoxDefaultHeight;
                            }
                            final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
                            checkBoxHeight += mlp.topMargin + mlp.bottomMargin;
                        }
                        int dialogHeight = window.getDecorView().getMeasuredHeight();
                        int scrollMargins = ((ViewGroup.MarginLayoutParams) scrollParams).topMargin
                                + ((ViewGroup.MarginLayoutParams) scrollParams).bottomMargin;
                        // Example: decor height 1200 with a limit of 1000 uses 1000. Check box
                        // 120, title 150, buttons 200 and margins 40 then leave 1000 - 120 - 150 -
                        // 200 - 40 = 490 for the scroll view.
                        int maxHeight = horizontal ? maxHeightHorizontal : MessageDialogController.this.maxHeight;
                        if (dialogHeight > maxHeight) {
                            contentHeight = maxHeight
                                    - checkBoxHeight - titleHeight - buttonPanelHeight - scrollMargins;
                        } else {
                            contentHeight = dialogHeight
                                    - checkBoxHeight - titleHeight - buttonPanelHeight - scrollMargins;
                        }
                        // Shrinks only when the scrolled child is taller than the space; a shorter
                        // child keeps its height. Skipping an unchanged height keeps
                        // setLayoutParams from forcing another layout pass on every call.
                        if (contentHeight != 0 && scrollParams.height != contentHeight
                                && scrollView.getChildAt(0).getHeight() > contentHeight) {
                            scrollParams.height = contentHeight;
                            scrollView.setLayoutParams(scrollParams);
                        }
                    }
                });
            }
        }
        return contentView;
    }

    /**
     * Runs after the base class bind and replaces the content frame's children with the view for
     * the current viewType. It also decides whether the spacer in the parent panel shows.
     */
    @Override
    protected void bindContent(ViewGroup contentRoot) {
        super.bindContent(contentRoot);
        // A local spacer from the parent panel, not the editor's emptyView field used by
        // updateEmptyView.
        View emptyView = window.findViewById(R.id.parentPanel).findViewById(android.R.id.empty);
        View contentView = null;
        boolean showEmptyView = true;
        switch (viewType) {
            case VIEW_TYPE_INFO:
                contentView = inflateInfoView(contentRoot);
                break;
            case VIEW_TYPE_ITEMS:
                contentView = inflateItemsView(contentRoot);
                break;
            case VIEW_TYPE_EDITOR:
                contentView = inflateEditor(contentRoot);
                break;
            case VIEW_TYPE_GROUPS:
                contentView = inflateGroupsView(contentRoot);
                break;
        }
        // When no content is built and the base class has no custom view or list, the frame is
        // hidden. The spacer then shows only if there is a title, so a title-only dialog keeps
        // some body space.
        if (contentView != null) {
            contentRoot.removeAllViews();
            contentRoot.addView(contentView);
            contentRoot.setVisibility(View.VISIBLE);
            showEmptyView = false;
        } else if (customView == null && listView == null) {
            contentRoot.setVisibility(View.GONE);
            showEmptyView = !TextUtils.isEmpty(title);
        } else {
            showEmptyView = false;
        }
        // emptyViewVisible can veto the spacer even when the rules above asked for it.
        if (showEmptyView && emptyViewVisible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Editor spacer: visible only while both the message and the error are null or empty. Example:
     * setting errorText "x" hides it, and clearing it shows it again if message is also empty.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            if ((message == null || message.length() == 0)
                    && (errorText == null || errorText.length() == 0)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds window-height handling only when there is a body view and no base message; otherwise
     * the base class sizing stands.
     */
    @Override
    protected void bindButtons(ViewGroup contentRoot) {
        super.bindButtons(contentRoot);
        if (bodyView == null || super.message != null) {
            return;
        }

        final WindowManager.LayoutParams windowParams = window.getAttributes();
        final View parentPanel = window.findViewById(R.id.parentPanel);
        final View buttonPanel = parentPanel.findViewById(R.id.buttonPanel);
        bodyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (titleView != null) {
                    titleHeight = titleView.getMeasuredHeight();
                }
                if (buttonPanel != null) {
                    buttonPanelHeight = buttonPanel.getMeasuredHeight();
                }
                // Example: limit 1000, extraSpace 50, title 150, divider 2 and buttons 200 leave
                // 1000 - 50 - 150 - 202 = 598. Without visible buttons, the divider and panel are
                // not subtracted.
                int dialogMaxHeight = horizontal ? maxHeightHorizontal : maxHeight;
                availableHeight = dialogMaxHeight - extraSpace
                        - (titleView != null ? titleHeight : 0)
                        - (visibleButtons != 0 ? dividerHeight + buttonPanelHeight : 0);

                // A decor taller than the limit clamps the window to the limit. A body that fits
                // in availableHeight returns the window to wrap_content. In between, the height is
                // left as it was.
                if (window.getDecorView().getHeight() > dialogMaxHeight) {
                    windowParams.height = dialogMaxHeight;
                    window.setAttributes(windowParams);
                } else if (bodyView.getMeasuredHeight() < availableHeight) {
                    windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(windowParams);
                }
            }
        });
    }

    /**
     * One group row; vertical layouts also get a title bottom margin. The icon is drawn into a
     * bitmap at the drawable's intrinsic size.
     */
    private void addGroupItem(ViewGroup layout, LinearLayout.LayoutParams params,
            Group.Item item, boolean horizontal, boolean last) {
        final View row = inflater.inflate(groupItemLayout, layout, false);
        TextView title = (TextView) row.findViewById(R.id.alertTitle);
        title.setText(item.title);
        final int paddingBottom;
        if (horizontal) {
            paddingBottom = context.getResources()
                    .getDimensionPixelSize(R.dimen.message_dialog_paired_item_vertical_padding_horizontal);
        } else {
            paddingBottom = context.getResources()
                    .getDimensionPixelSize(R.dimen.message_dialog_paired_item_vertical_padding);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
            lp.bottomMargin = context.getResources()
                    .getDimensionPixelSize(R.dimen.message_dialog_group_item_title_bottom_padding);
            title.setLayoutParams(lp);
        }
        TextView message = (TextView) row.findViewById(R.id.message);
        message.setText(item.message);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        if (item.icon != null) {
            Bitmap bitmap = Bitmap.createBitmap(item.icon.getIntrinsicWidth(),
                    item.icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the bitmap, or the drawable draws at whatever bounds it had
            // before.
            item.icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            item.icon.draw(canvas);
            icon.setImageBitmap(bitmap);
            icon.setVisibility(View.VISIBLE);
            // Detaches the bitmap from the canvas after drawing; the ImageView keeps its own
            // reference to it.
            canvas.setBitmap(null);
        } else {
            icon.setVisibility(View.GONE);
        }
        // The last row gets no bottom padding so nothing trails after the final item; the others
        // get orientation-dependent spacing.
        if (last) {
            row.setPadding(row.getPaddingLeft(), row.getPaddingTop(), row.getPaddingRight(), 0);
        } else {
            row.setPadding(row.getPaddingLeft(), row.getPaddingTop(), row.getPaddingRight(), paddingBottom);
        }
        layout.addView(row, params);
    }

    /**
     * Inserted at position, so rows keep item order even though the panel may already hold other
     * children. The last row loses all padding, not just the bottom.
     */
    private void addItemRow(ViewGroup viewGroup, int layoutId, LinearLayout.LayoutParams params,
            CharSequence title, CharSequence message, int position, int totalCount) {
        final View row = inflater.inflate(layoutId, viewGroup, false);
        TextView v = (TextView) row.findViewById(R.id.alertTitle);
        v.setText(title);
        v = (TextView) row.findViewById(R.id.message);
        v.setText(message);
        if (position == totalCount - 1) {
            row.setPadding(0, 0, 0, 0);
        }
        viewGroup.addView(row, position, params);
    }

    /**
     * Returns true whenever negative button text exists, even if no listener message is sent. The
     * listener is run through the base handler as a BUTTON_NEGATIVE message.
     */
    public boolean triggerNegativeButton() {
        if (!TextUtils.isEmpty(negativeButtonText)) {
            if (negativeButtonListener != null && handler != null) {
                handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, negativeButtonListener)
                        .sendToTarget();
            }
            return true;
        }
        return false;
    }

    private void setEditBackground(boolean error) {
        if (editText != null) {
            if (error) {
                editText.setBackground(errorBackground);
            } else {
                editText.setBackground(editBackground);
            }
        }
    }

    /**
     * Updates only on a real change by equals; passing the same value again does nothing.
     */
    public void setHint(CharSequence hint) {
        if ((hint == null && this.hint != null) || (hint != null && !hint.equals(this.hint))) {
            this.hint = hint;
            if (editText != null) {
                editText.setHint(hint);
            }
        }
    }

    /**
     * Updates the editor's message line and spacer only on a real change. This is the editor
     * message; inflateInfoView reads the base class message instead.
     */
    public void setMessage(CharSequence message) {
        if ((message == null && this.message != null) || (message != null && !message.equals(this.message))) {
            this.message = message;
            if (hintView != null) {
                hintView.setText(message);
                if (this.message != null && message.length() > 0) {
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.GONE);
                }
            }
            updateEmptyView();
        }
    }

    /**
     * Like setHint, this writes into the EditText only on a change, so repeated calls do not reset
     * the cursor or fire watchers again.
     */
    public void setText(CharSequence text) {
        if ((text == null && this.text != null) || (text != null && !text.equals(this.text))) {
            this.text = text;
            if (editText != null) {
                editText.setText(text);
            }
        }
    }

    /**
     * The same watcher instance is ignored. After inflation a new watcher is added straight to the
     * field, and earlier ones are not removed.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        if (this.textWatcher == textWatcher) {
            return;
        }
        this.textWatcher = textWatcher;
        if (editText != null) {
            editText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * In center layout both limits come from the center dimensions; otherwise the base class
     * decides.
     */
    @Override
    public int getMaxHeight() {
        return centerLayout ? centerMaxHeight : super.getMaxHeight();
    }

    @Override
    public int getMaxWidth() {
        return centerLayout ? centerWidth : super.getMaxWidth();
    }

    /**
     * Held for inflateInfoView if the check box does not exist yet; otherwise applied to it
     * immediately.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (checkBoxListener != listener) {
            checkBoxListener = listener;
            if (checkBox != null) {
                checkBox.setOnCheckedChangeListener(listener);
            }
        }
    }

    /**
     * Clears the drawable so the resource is the one inflateIconView and later updates use. Id 0
     * hides an existing icon view.
     */
    public void setIconResource(int resId) {
        iconDrawable = null;
        iconResId = resId;
        if (iconView != null) {
            if (resId != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconResId);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Leaves iconHint as it was, but still refreshes the hint line from it.
     */
    public void setIconDrawable(Drawable drawable, CharSequence iconMessage) {
        iconDrawable = drawable;
        iconResId = 0;
        iconText = iconMessage;
        if (iconView != null) {
            iconView.setImageDrawable(iconDrawable);
            if (iconText != null && iconText.length() > 0) {
                iconMessageView.setText(iconMessage);
                iconMessageView.setVisibility(View.VISIBLE);
            } else {
                iconMessageView.setVisibility(View.GONE);
            }

            if (iconHint != null && iconHint.length() > 0) {
                iconHintView.setText(iconHint);
                iconHintView.setVisibility(View.VISIBLE);
            } else {
                iconHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the drawable, text and hint together. Null or empty text or hint hides its line when
     * the icon view exists.
     */
    public void setIconDrawableWithText(Drawable iconDrawable, CharSequence iconText, CharSequence iconHint) {
        this.iconDrawable = iconDrawable;
        iconResId = 0;
        this.iconText = iconText;
        this.iconHint = iconHint;
        if (iconView != null) {
            iconView.setImageDrawable(this.iconDrawable);
            if (this.iconText != null && iconText.length() > 0) {
                iconMessageView.setText(iconText);
                iconMessageView.setVisibility(View.VISIBLE);
            } else {
                iconMessageView.setVisibility(View.GONE);
            }

            if (this.iconHint != null && iconHint.length() > 0) {
                iconHintView.setText(iconHint);
                iconHintView.setVisibility(View.VISIBLE);
            } else {
                iconHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops a pending automatic error clear so the current error stays on screen.
     */
    public void cancelClearError() {
        if (editText != null) {
            editText.removeCallbacks(clearErrorRunnable);
        }
    }

    /**
     * Null or empty text hides the check box and restores both scroll margins, without touching
     * the stored checked state. Otherwise the check box shows with a top margin only, and
     * setChecked is called only if the state differs, so the listener does not fire for an
     * unchanged value.
     */
    public void setCheckBox(CharSequence text, boolean checked) {
        checkBoxText = text;
        if (text == null || text.length() <= 0) {
            if (checkBox != null) {
                checkBox.setVisibility(View.GONE);
                setScrollMargins(true, true);
            }
            return;
        }
        if (checkBoxChecked != checked) {
            checkBoxChecked = checked;
        }
        if (checkBox != null) {
            checkBox.setText(checkBoxText);
            if (checkBox.isChecked() != checkBoxChecked) {
                checkBox.setChecked(checkBoxChecked);
            }
            checkBox.setVisibility(View.VISIBLE);
            setScrollMargins(true, false);
        }
    }

    /**
     * Turning center layout on also replaces maxHeight, which the layout listeners read; turning
     * it off leaves maxHeight unchanged.
     */
    public void setCenterLayout(boolean centerLayout) {
        this.centerLayout = centerLayout;
        if (centerLayout) {
            maxHeight = centerMaxHeight;
        }
    }

    /**
     * Stores the error on a real change, updates the line only if the editor exists, and always
     * re-evaluates the spacer.
     */
    public void setErrorText(CharSequence errorText) {
        if ((errorText == null && this.errorText != null)
                || (errorText != null && !errorText.equals(this.errorText))) {
            this.errorText = errorText;
            if (messageView != null) {
                updateMessage();
            }
            updateEmptyView();
        }
    }

    /**
     * Stored only; groups take effect when inflateGroupsView runs.
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void setKeepSoftInput(boolean keepSoftInput) {
        this.keepSoftInput = keepSoftInput;
    }

    /**
     * Chooses the content mode through viewType.
     */
    public void setItemStyle(int style) {
        viewType = style;
    }

    /**
     * Items, subtitles and itemStyle are stored only; inflateInfoView and inflateItemsView read
     * them during bindContent.
     */
    public void setItems(CharSequence[] items, CharSequence[] subtitles, int style) {
        this.items = items;
        itemSubtitles = subtitles;
        itemStyle = style;
    }

    public void clearDefaults() {
    }

    public void setDescription(MessageSpec description) {
        this.description = description;
    }

    /**
     * Clickable link range in the description that reports taps to the spec's listener. A null
     * listener makes taps do nothing.
     */
    private class LinkSpan extends ClickableSpan {

        private CharSequence text;
        private CharSequence linkText;
        private MessageDialog.MessageDialogListener listener;

        public LinkSpan(CharSequence text, CharSequence linkText, MessageDialog.MessageDialogListener listener) {
            this.text = text;
            this.linkText = linkText;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onMessageAction(view, text, linkText);
            }
        }

        /**
         * Does not call super, so the default link color is not applied; only underlining is
         * turned off in the paint.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Parameters that are applied to a {@link MessageDialogController}.
     */
    public static class Builder extends AlertParams {

        /**
         * Public fields set by the caller and pushed into a controller by apply.
         */
        public int viewType;
        public int itemStyle;
        public CharSequence[] items;
        public CharSequence[] itemSubtitles;
        public CharSequence hint;
        public CharSequence errorText;
        public CharSequence text;
        public CharSequence checkBoxText;
        public boolean checkBoxChecked;
        public boolean centerLayout;
        public CompoundButton.OnCheckedChangeListener checkBoxListener;
        public List<Group> groups;
        public TextWatcher textWatcher;
        public Drawable iconDrawable;
        public int iconResId;
        public CharSequence iconText;
        public CharSequence iconHint;
        public MessageSpec description;

        public Builder(Context context) {
            super(context);
            // Created here so apply can read description.text without a null check.
            description = new MessageSpec();
        }

        /**
         * Calls super first so base values are set before this class's setters run. The
         * description is passed only when its text is non-empty. The listener is set after
         * setCheckBox; a resource icon wins over a drawable, and a non-null hint selects
         * setIconDrawableWithText.
         */
        public void apply(MessageDialogController dialog) {
            super.apply(dialog);
            dialog.setItemStyle(viewType);
            dialog.setItems(items, itemSubtitles, itemStyle);
            dialog.setGroups(groups);
            if (!TextUtils.isEmpty(description.text)) {
                dialog.setDescription(description);
            }
            dialog.setText(text);
            dialog.setHint(hint);
            dialog.setMessage(message);
            dialog.setErrorText(errorText);
            dialog.setTextWatcher(textWatcher);
            dialog.setCheckBox(checkBoxText, checkBoxChecked);
            dialog.setOnCheckedChangeListener(checkBoxListener);
            dialog.setCenterLayout(centerLayout);
            if (iconResId != 0) {
                dialog.setIconResource(iconResId);
            } else if (iconDrawable != null) {
                if (iconHint != null) {
                    dialog.setIconDrawableWithText(iconDrawable, iconText, iconHint);
                } else {
                    dialog.setIconDrawable(iconDrawable, iconText);
                }
            }
        }
    }

    /**
     * Description text, the substrings of it that become links, and the listener their taps go to.
     */
    public static class MessageSpec {
        public CharSequence text;
        public CharSequence[] links;
        public MessageDialog.MessageDialogListener listener;
    }

    /**
     * Width read from the theme in the constructor; the dimension 1080 is used when the theme
     * leaves it unset.
     */
    public int getDialogWidth() {
        return dialogWidth;
    }

    public int getCenterWidth() {
        return centerWidth;
    }

    public int getViewType() {
        return viewType;
    }
}
