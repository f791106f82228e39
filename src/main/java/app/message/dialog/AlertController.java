/*
 * Builds and configures a styled action dialog on top of BaseAlertController. The constructor
 * reads layout ids, the list divider, title appearance and size limits from the ActionDialog style
 * attributes and dimension resources. AlertParamsBuilder.apply copies builder options into the
 * controller, picks the list source and then hands off to AlertParams.apply. When only a menu
 * listener is given, the listener fills a MenuBuilder, a MenuAdapter shows it, and clicks come
 * back to onClick, which either expands a submenu and shows the dialog again or reports the chosen
 * item. setupTitle and setupContent tune the title and message views, and getMaxHeight and
 * getLandscapeMaxHeight supply the height caps.
 */
package app.message.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.dialog.ActionDialog;
import app.dialog.ActionDialog.ActionDialogMenuListener;
import com.syteza.internal.menu.MenuBuilder;
import zui.platform.R;
import zui.widget.MenuAdapter;

public class AlertController extends BaseAlertController implements DialogInterface.OnClickListener {
    private int dialogMinWidthMajor;
    private int messageTitleAppearance;
    public boolean useCompactTitle;
    private int centerWidth;
    private int centerMaxHeight;
    private int centerMaxHeightHorizontal;
    public boolean hasListItems;
    protected int selectItemLayout;
    protected int selectOptionLayout;
    private MenuAdapter checkableList;
    private ActionDialogMenuListener itemClickListener;

    private static int messageTitleWidth;
    private static int actionDialogMaxHeight;
    private static int actionDialogMaxHeightHorizontal;

    private int currentMaxHeight;
    private MenuBuilder menu;

    /**
     * isTopButton chooses between the top-button layout and the default layout, and each resource
     * id falls back to a bundled layout when the style does not set it.
     */
    public AlertController(Context context, DialogInterface di, Window window,boolean isTopButton) {
        super(context, di, window);

        int mDialogLayoutID;
        int listItemLayout;

        // Attributes come from the theme's actionDialogStyle with no AttributeSet, and the array
        // is recycled near the end of the constructor, so any new attribute read must come before
        // that recycle call.
        TypedArray actionA = context.obtainStyledAttributes(
                null,R.styleable.ActionDialog,
                R.attr.actionDialogStyle, 0);
        if(isTopButton){
            mDialogLayoutID = actionA.getResourceId(
                    R.styleable.ActionDialog_topButtonLayout, R.layout.action_dialog_top_button);
        }else {
            mDialogLayoutID = actionA.getResourceId(
                    R.styleable.ActionDialog_android_layout, R.layout.action_dialog);
        }
        listItemLayout = actionA.getResourceId(
                R.styleable.ActionDialog_listItemLayoutX, R.layout.select_dialog_item_center_alignment);

        this.layoutResId = mDialogLayoutID;
        this.listItemLayoutResId = listItemLayout;
        this.listDivider = actionA.getDrawable(R.styleable.ActionDialog_android_listDivider);

        // Falls back to 1080 pixels when the style does not define the attribute.
        dialogMinWidthMajor = actionA.getDimensionPixelSize(R.styleable.ActionDialog_dialogMinWidthMajor,1080);
        messageTitleAppearance = actionA.getResourceId(R.styleable.ActionDialog_messageTitleTextAppearance,R.style.TextAppearance_Zui_ActionDialogMessageTitle);
        // The field is static, so every instance shares it and the most recently constructed
        // controller decides its value.
        messageTitleWidth = actionA.getDimensionPixelSize(R.styleable.ActionDialog_messageTitleWidth,context.getResources().getDimensionPixelSize(R.dimen.action_dialog_message_title_width_zui));

        centerMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.center_dialog_max_height_zui);
        centerMaxHeightHorizontal = context.getResources().getDimensionPixelSize(R.dimen.center_dialog_max_height_zui_horizontal);
        centerWidth = context.getResources().getDimensionPixelSize(R.dimen.center_dialog_width_zui);

        selectOptionLayout = R.layout.select_dialog_option_zui;
        selectItemLayout = R.layout.select_dialog_item_option_zui;

        // The adapter uses the same row layout as listItemLayoutResId and is created up front so
        // that AlertParamsBuilder.apply can attach a menu to it.
        checkableList = new MenuAdapter(context,this.listItemLayoutResId);
        actionA.recycle();
		
		this.layoutFlag = false;
        actionDialogMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.action_dialog_max_height_zui);
        actionDialogMaxHeightHorizontal = context.getResources().getDimensionPixelSize(R.dimen.action_dialog_max_height_zui_horizontal);
    }


    @Override
    protected void setupContent(ViewGroup contentPanel) {
        super.setupContent(contentPanel);
        // Nothing is adjusted for an empty message; a compact title uses adjustTextView in place
        // of the fixed line limit from the integer resource.
        if (!TextUtils.isEmpty(message)) {
            // Apply max lines count limit when a message is displayed
            if (messageView != null) {
                if (useCompactTitle) {
                    adjustTextView(messageView);
                } else {
                    messageView.setMaxLines(context.getResources().getInteger(
                            R.integer.action_dialog_title_max_lines));
                }
                // Always show a padding when list view exists
                if (hasListItems && paddingView != null) {
                    paddingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Does nothing unless apply installed both a menu listener and a menu; it then has the adapter
     * rebuild its rows after the menu changes.
     */
    public void refreshCheckableList() {
        if (itemClickListener == null || menu == null) return;
        if (checkableList != null) {
            checkableList.refreshItems();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ignores clicks that arrive before the menu exists or whose position lies past the end of
        // the menu.
        if (itemClickListener == null || menu == null || which >= menu.size()) return;
        // When the position opens a submenu, the show call is posted 10 ms later on the handler
        // instead of running inside the click callback; dialogInterface must be an ActionDialog or
        // the cast fails. Otherwise the position is mapped to an item id and then to its MenuItem.
        if (checkableList.expandSubMenu(which)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ActionDialog) dialogInterface).show();
                }
            },10);
        } else {
            itemClickListener.onMenuItemSelected(menu.findItem(checkableList.getItemIdAt(which)));
        }
    }

    @Override
    public void setupTitle() {
        super.setupTitle();

        // Expects the window layout to contain parentPanel with a contentPanel inside it that
        // holds an android.R.id.empty view.
        final ViewGroup parentPanel = (ViewGroup) window.findViewById(R.id.parentPanel);
        final ViewGroup customPanel = (ViewGroup) parentPanel.findViewById(R.id.contentPanel);
        View defEmpty = customPanel.findViewById(android.R.id.empty);


        if (title != null && title.length() > 0) {
            titleView.setText(title);
            setupTextView(titleView,title,titleTextConfig);
            titleView.setVisibility(View.VISIBLE);
            // A title without a message gets a minimum height; with a message the empty view
            // inside the content panel is made visible.
            if (TextUtils.isEmpty(message)) {
                titleView.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.action_dialog_title_min_height_zui));
            } else {
                defEmpty.setVisibility(View.VISIBLE);
            }
            adjustTextView(titleView);
        } else {
            titleView.setVisibility(View.GONE);
            // Without a title the view is removed from parentPanel as well as hidden.
            parentPanel.removeView(titleView);

        }
    }

    public int getDialogMinWidthMajor(){
        return dialogMinWidthMajor;
    }

    public int getCenterMaxHeight() {
        return centerMaxHeight;
    }

    public int getCenterMaxHeightHorizontal() {
        return centerMaxHeightHorizontal;
    }

    public int getCenterWidth() {
        return centerWidth;
    }
    /**
     * Only true changes anything; false leaves currentMaxHeight as it was, which is 0 on a new
     * controller, so getMaxHeight then uses the action dialog height.
     */
    public void applyCenterHeight(boolean centerInWindow) {
        if (centerInWindow) {
            currentMaxHeight = centerMaxHeight;
        }
    }
    @Override
    public int getMaxHeight() {
        // The center height once applyCenterHeight(true) ran; otherwise the static value read by
        // the most recently constructed controller.
        return currentMaxHeight > 0 ? currentMaxHeight : actionDialogMaxHeight;
    }

    @Override
    public int getLandscapeMaxHeight() {
        return actionDialogMaxHeightHorizontal;
    }

    /**
     * Holds the extra options of this dialog and writes them into an AlertController in apply.
     */
    public static class AlertParamsBuilder extends AlertParams {
        public boolean compactHeight=false;

        public boolean useCompactTitle = false;
        public ActionDialog.ActionDialogMenuListener itemListener;
        public View customView;
        public CharSequence[] items;
        public AlertController controller;
		
		public AlertParamsBuilder(Context context) {
            super(context);
			useDefaults = true;
        }

        /**
         * Order matters: the controller fields come first, then the menu path, then the items
         * path, and super.apply last so that it sees the adapter and click listener chosen here.
         */
        public void apply(AlertController dialog) {

            dialog.useCompactTitle = useCompactTitle;
            dialog.itemClickListener = itemListener;
            dialog.applyCenterHeight(compactHeight);

            // Runs only with a listener and no other list source. It sets adapter to the
            // controller's MenuAdapter and makes the controller the click listener. Example: items
            // plus itemListener with no adapter takes this path, and the items path below is then
            // skipped because adapter is no longer null.
            if (listSource == null && adapter == null && itemListener != null) {
                dialog.menu = new MenuBuilder(context);
                dialog.itemClickListener.onMenuReady(dialog.menu, customView);
                dialog.checkableList.setMenu(dialog.menu);
                this.adapter = dialog.checkableList;
                this.onClickListener = dialog;
            }
            // Inflates the option ListView and shows each item in android.R.id.text1; hasListItems
            // later makes setupContent show the padding view.
            if (items != null && adapter == null) {
                ListView listView = (ListView) inflater.inflate(
                        dialog.selectOptionLayout, null);

                dialog.listView = listView;
                dialog.listAdapter = new ArrayAdapter<CharSequence>(context,
                        dialog.selectItemLayout, android.R.id.text1, items);
                dialog.hasListItems = true;

                // The controller is kept so that the click listener can reach its dialogInterface
                // when a row is tapped.
                controller = dialog;
                if (this.onClickListener != null) {
                    // A row tap forwards its position to onClickListener and then dismisses the
                    // dialog; without a listener the rows get no click handler.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            onClickListener.onClick(controller.dialogInterface, position);
                            controller.dialogInterface.dismiss();
                        }
                    });
                }

            }

            super.apply(dialog);
        }
    }
}
