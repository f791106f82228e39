/*
 * Builds the body of a dialog inside a given Window and wires its buttons and list to the
 * DialogInterface it serves. AlertParams.apply copies what a builder collected into the protected
 * fields. installContent then inflates layoutResId and fills the title, message, custom view, list
 * and buttons in that order, each step finding its part by id and hiding or skipping what has no
 * text or no view. Button clicks dismiss the dialog at once and post their listener through the
 * main-thread handler. The empty and zero-returning methods can be overridden by subclasses.
 */
package app.message.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import zui.platform.R;

/**
 * The content of the library's dialogs: it puts a layout into the dialog's window and binds the
 * title, message, list, custom view and buttons to it. The layout names its parts with the ids
 * parentPanel, alertTitle, contentPanel, message, customPanel and buttonPanel, and
 * android:id/button1 to button3; a part that the layout lacks is left out.
 */
public class BaseAlertController {

    protected final Context context;
    protected final DialogInterface dialogInterface;
    protected final Window window;
    protected final LayoutInflater inflater;
    /**
     * Runs a button's listener: what is the button, obj the listener.
     */
    protected final Handler handler;

    /**
     * Inflated as the window's whole content by installContent; a subclass may set another layout
     * before that call, as long as it keeps the ids the parts are found by.
     */
    protected int layoutResId = R.layout.alert_dialog_zui;
    /**
     * The row layout for plain items when AlertParams builds an ArrayAdapter; it must contain
     * android:id/text1.
     */
    protected int listItemLayoutResId = R.layout.select_dialog_item_left_alignment;
    protected Drawable listDivider;
    protected boolean layoutFlag;
    protected int verticalButtonDividerLayout;

    protected CharSequence title;
    protected TextView titleView;
    protected int titleTextConfig;
    protected boolean hideTitle;
    protected CharSequence message;
    protected TextView messageView;
    protected int messageFlags;
    protected View paddingView;
    protected View customView;
    /**
     * The view that fills the body: the custom view, or the list when there is one, since
     * setupListView runs after bindContent.
     */
    protected View bodyView;

    protected ListView listView;
    protected ListAdapter listAdapter;

    protected CharSequence positiveButtonText;
    protected DialogInterface.OnClickListener positiveButtonListener;
    protected CharSequence negativeButtonText;
    protected DialogInterface.OnClickListener negativeButtonListener;
    protected CharSequence neutralButtonText;
    protected DialogInterface.OnClickListener neutralButtonListener;
    /**
     * Bit 1 positive, 2 negative, 4 neutral.
     */
    protected int visibleButtons;

    public BaseAlertController(Context context, DialogInterface dialogInterface, Window window) {
        this.context = context;
        this.dialogInterface = dialogInterface;
        this.window = window;
        this.inflater = LayoutInflater.from(context);
        // Bound to the main looper, so listeners run on the UI thread in a later turn of the loop,
        // after the click that posted them has already called dismiss.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) msg.obj).onClick(
                            BaseAlertController.this.dialogInterface, msg.what);
                }
            }
        };
    }

    public void installContent() {
        // The layout must be set first, since every later step looks its parts up in the window.
        window.setContentView(layoutResId);
        setupTitle();
        ViewGroup contentPanel = window.findViewById(R.id.contentPanel);
        if (contentPanel != null) {
            setupContent(contentPanel);
            bindContent(contentPanel);
        }
        // The list is placed after bindContent, so within contentPanel it is appended after
        // whatever the panel already holds.
        setupListView();
        ViewGroup buttonPanel = window.findViewById(R.id.buttonPanel);
        if (buttonPanel != null) {
            bindButtons(buttonPanel);
        }
    }

    public void setupWindow() {
    }

    public void setupTitle() {
        titleView = window.findViewById(R.id.alertTitle);
        if (titleView == null) {
            return;
        }
        if (hideTitle || TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            setupTextView(titleView, title, titleTextConfig);
            adjustTextView(titleView);
        }
    }

    protected void setupContent(ViewGroup contentPanel) {
        messageView = contentPanel.findViewById(R.id.message);
        if (messageView == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            bindMessageText(messageView, message, messageFlags);
            adjustMessageView(messageView);
        }
    }

    /**
     * Puts the custom view into customPanel, or else into the content panel.
     */
    protected void bindContent(ViewGroup contentRoot) {
        // Nothing happens without a custom view, or when the view already has a parent: addView
        // throws for a view that sits in another group, and this also keeps a second
        // installContent from adding it twice.
        if (customView == null || customView.getParent() != null) {
            return;
        }
        // customPanel is looked up in the whole window, so it need not sit inside the content
        // panel.
        ViewGroup customPanel = window.findViewById(R.id.customPanel);
        (customPanel != null ? customPanel : contentRoot).addView(customView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        bodyView = customView;
    }

    protected void bindButtons(ViewGroup buttonPanel) {
        // Cleared first so a second call reflects only the current texts; for example, a positive
        // and a neutral button give 1 | 4 = 5.
        visibleButtons = 0;
        visibleButtons |= bindButton(buttonPanel, android.R.id.button1, positiveButtonText,
                positiveButtonListener, DialogInterface.BUTTON_POSITIVE) ? 1 : 0;
        visibleButtons |= bindButton(buttonPanel, android.R.id.button2, negativeButtonText,
                negativeButtonListener, DialogInterface.BUTTON_NEGATIVE) ? 2 : 0;
        visibleButtons |= bindButton(buttonPanel, android.R.id.button3, neutralButtonText,
                neutralButtonListener, DialogInterface.BUTTON_NEUTRAL) ? 4 : 0;
        // With no button shown, the whole panel is set to GONE so it takes no space.
        if (visibleButtons == 0) {
            buttonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether the button is shown: false when the layout lacks this id, or when the text
     * is null or empty, in which case the button is hidden.
     */
    private boolean bindButton(ViewGroup panel, int id, CharSequence text,
            DialogInterface.OnClickListener listener, int which) {
        Button button = panel.findViewById(id);
        if (button == null) {
            return false;
        }
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return false;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // A click posts the listener with which as the message's what, then dismisses the dialog;
        // with no listener it only dismisses.
        button.setOnClickListener(v -> {
            if (listener != null) {
                handler.obtainMessage(which, listener).sendToTarget();
            }
            dialogInterface.dismiss();
        });
        return true;
    }

    /**
     * Puts the list into the content panel, unless it is already placed, and gives it the
     * adapter.
     */
    public void setupListView() {
        if (listView == null) {
            return;
        }
        // A list that already has a parent, for example from an earlier call, is left where it is;
        // without contentPanel it is not placed at all.
        if (listView.getParent() == null) {
            ViewGroup contentPanel = window.findViewById(R.id.contentPanel);
            if (contentPanel != null) {
                contentPanel.addView(listView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // The adapter is set only when it differs, so calling again does not reset a list that
        // already shows it.
        if (listAdapter != null && listView.getAdapter() != listAdapter) {
            listView.setAdapter(listAdapter);
        }
        if (listDivider != null) {
            listView.setDivider(listDivider);
        }
        bodyView = listView;
    }

    /**
     * config is not read here; a subclass that overrides this can use the titleTextConfig passed
     * in.
     */
    protected void setupTextView(TextView textView, CharSequence text, int config) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    protected void adjustTextView(TextView textView) {
    }

    /**
     * flags is not read here; it carries messageFlags for subclasses that override this.
     */
    protected void bindMessageText(TextView textView, CharSequence text, int flags) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    protected void adjustMessageView(TextView textView) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void onStop() {
    }

    public void onShow() {
    }

    /**
     * Before installContent only the field is set, and setupTitle shows it later; afterwards the
     * text also goes straight to the installed title view.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * The tallest the dialog may be; 0 sets no cap.
     */
    public int getMaxHeight() {
        // The dimension resource converted to whole pixels by getDimensionPixelSize.
        return context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_max_height_zui);
    }

    /**
     * Landscape uses the same cap unless a subclass overrides this.
     */
    public int getLandscapeMaxHeight() {
        return getMaxHeight();
    }

    public int getMaxWidth() {
        return 0;
    }

    public int getContentHeight() {
        return 0;
    }

    protected boolean isLandscape() {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * What a dialog's builder collects; apply hands it to a controller.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;
        public Context ownerContext;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener onClickListener;
        public View view;
        public int viewLayoutResId;
        public boolean[] checkedItems;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        /**
         * -1 means no item starts checked in a single-choice list.
         */
        public int checkedItem = -1;
        public DialogInterface.OnMultiChoiceClickListener onCheckboxClickListener;
        public boolean fullScreen;
        public boolean useDefaults;
        public boolean hideTitle;
        public Object listSource;

        public AlertParams(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Title and message are copied only when set, so values already on the controller survive.
         * The button texts and listeners are always copied, so null ones clear earlier buttons.
         */
        public void apply(BaseAlertController dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.message = message;
            }
            dialog.hideTitle = hideTitle;
            dialog.positiveButtonText = positiveButtonText;
            dialog.positiveButtonListener = positiveButtonListener;
            dialog.negativeButtonText = negativeButtonText;
            dialog.negativeButtonListener = negativeButtonListener;
            dialog.neutralButtonText = neutralButtonText;
            dialog.neutralButtonListener = neutralButtonListener;
            // A given view wins over a layout id. The layout is inflated with no parent, and
            // bindContent later gives it match-parent width and wrap-content height.
            if (view != null) {
                dialog.customView = view;
            } else if (viewLayoutResId != 0) {
                dialog.customView = inflater.inflate(viewLayoutResId, null, false);
            }
            // A list is made only when there are items or an adapter and the controller has none
            // yet, so calling apply twice keeps the first list.
            if ((items != null || adapter != null) && dialog.listView == null) {
                createListView(dialog);
            }
        }

        private void createListView(BaseAlertController dialog) {
            ListView list = new ListView(context);
            ListAdapter listAdapter = adapter;
            // A given adapter is used as is. Otherwise items are wrapped in an ArrayAdapter whose
            // row is the platform multiple- or single-choice row, or listItemLayoutResId for a
            // plain list.
            if (listAdapter == null) {
                int layout = isMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                        : isSingleChoice ? android.R.layout.simple_list_item_single_choice
                        : dialog.listItemLayoutResId;
                listAdapter = new ArrayAdapter<>(context, layout, android.R.id.text1, items);
            }
            list.setAdapter(listAdapter);
            if (isMultiChoice) {
                list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                // Initial checks come from checkedItems by position; a null array leaves every row
                // unchecked.
                for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
                    list.setItemChecked(i, checkedItems[i]);
                }
                // Multi-choice clicks never dismiss: the check state is written back into the same
                // checkedItems array the builder holds, then reported to onCheckboxClickListener.
                list.setOnItemClickListener((parent, v, position, id) -> {
                    if (checkedItems != null) {
                        checkedItems[position] = list.isItemChecked(position);
                    }
                    if (onCheckboxClickListener != null) {
                        onCheckboxClickListener.onClick(dialog.dialogInterface, position,
                                list.isItemChecked(position));
                    }
                });
            } else {
                if (isSingleChoice) {
                    list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    if (checkedItem > -1) {
                        list.setItemChecked(checkedItem, true);
                    }
                }
                // The lambdas read this AlertParams's fields at click time, so onClickListener and
                // isSingleChoice are taken as they are then. A single-choice click keeps the
                // dialog open; a plain item click dismisses it after the listener has run.
                list.setOnItemClickListener((parent, v, position, id) -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog.dialogInterface, position);
                    }
                    if (!isSingleChoice) {
                        dialog.dialogInterface.dismiss();
                    }
                });
            }
            // The controller holds the list from here on, and setupListView places it when
            // installContent runs.
            dialog.listView = list;
            dialog.listAdapter = listAdapter;
        }
    }
}
