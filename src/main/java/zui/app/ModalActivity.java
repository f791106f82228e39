/*
 * Shows an activity as a centered modal window sized from the screen's shorter side and two ratio
 * dimensions. onCreate picks a portrait or landscape theme, computes maxWidth and maxHeight, and
 * installs a layout holding a SimpleToolbar and a content panel. It also sets the toolbar up with
 * the title, a close icon and the options menu, and onResume applies the size to the window.
 * Subclass calls to setContentView land inside the content panel. The activity finishes on the
 * close icon or on a touch released outside the computed bounds, and plays the dialog animations
 * on opening and on finishing.
 */
package zui.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import util.DeviceUtils;

import zui.platform.R;
import zui.widget.SimpleToolbar;

public class ModalActivity extends Activity
    implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
  private static final String TAG = ModalActivity.class.getSimpleName();
  private FrameLayout contentPanel;
  private SimpleToolbar toolbar;
  private WindowManager windowManager;
  private DisplayMetrics displayMetrics = new DisplayMetrics();
  private int maxWidth;
  private int maxHeight;

  /**
   * Rerun on every resume, so the window keeps the size computed once in onCreate.
   */
  private void applyWindowLayout() {  // modal dialog layout
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    window.setGravity(Gravity.CENTER);
    layoutParams.width = maxWidth;
    layoutParams.height = maxHeight;
    window.setAttributes(layoutParams);
  }

  public static boolean populateAccessibilityEvent(Activity activity, AccessibilityEvent accessibilityEvent) {
    accessibilityEvent.setClassName(Dialog.class.getName());
    accessibilityEvent.setPackageName(activity.getPackageName());
    android.view.ViewGroup.LayoutParams attributes = activity.getWindow().getAttributes();
    // Full screen only when both dimensions are -1, the MATCH_PARENT value of
    // ViewGroup.LayoutParams, which the sizes set here never produce.
    accessibilityEvent.setFullScreen(attributes.width == -1 && attributes.height == -1);
    return false;
  }

  /**
   * Runs inside onCreate, so a subclass's onCreateOptionsMenu is called during its own
   * super.onCreate, before any setup the subclass does afterwards. The menu is cleared so its
   * items come only from this call, and the item listener is attached only when
   * onCreateOptionsMenu returns true.
   */
  private void setupToolbar() {
    if (toolbar == null) { return; }
    toolbar.setMaxWidth(maxWidth);
    toolbar.setTitle(getTitle());
    toolbar.setNavigationIcon(R.drawable.ic_close);
    toolbar.setNavigationOnClickListener(this);
    Menu menu = toolbar.getMenu();
    menu.clear();
    if (onCreateOptionsMenu(menu)) {
      toolbar.updateMenuViews();
      toolbar.setOnMenuItemClickListener(this);
    }
  }

  public void finish() {
    super.finish();
    // Applying the dialog transition right after super.finish gives every close path, including
    // the outside tap and the close icon, the same animation.
    overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
  }

  protected void onCreate(Bundle bundle) {
    Configuration configuration = getResources().getConfiguration();
    boolean isLandscapeNotMultiWindow = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                                        && !isInMultiWindowMode();
    if (isLandscapeNotMultiWindow) {
      setTheme(R.style.Theme_Zui_ModalActivity_Horizontal);
    } else {
      setTheme(R.style.Theme_Zui_ModalActivity);
    }
    super.onCreate(bundle);
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    // 默认最大宽度为 实际宽高中较小一个 * 设定比例, 默认最大高度为最大宽度 / 默认宽度高度比例
    maxWidth = (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
                      * DeviceUtils.getFloatDimension(this, R.dimen.modal_dialog_width_screenwidth_ratio));
    // Example with assumed ratios: a 1080 x 2340 display with ratios 0.9 and 0.75 gives maxWidth =
    // (int)(1080 * 0.9) = 972 and maxHeight = (int)(972 / 0.75) = 1296. The casts truncate toward
    // zero.
    maxHeight = (int) ((maxWidth) / DeviceUtils.getFloatDimension(this, R.dimen.modal_dialog_width_height_ratio));
    // Requested before super.setContentView below installs the window decor.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.flags = 0x40000;
    window.setAttributes(layoutParams);
    window.setWindowAnimations(R.style.Animation_Zui_ModalActivity);

    // Installs the frame itself. Once contentPanel is found below, later setContentView calls fill
    // that panel instead of replacing this layout.
    super.setContentView(R.layout.activity_modal);
    contentPanel = (FrameLayout) findViewById(R.id.contentPanel);
    toolbar = (SimpleToolbar) findViewById(R.id.toolbar);
    setupToolbar();
  }

  protected void onResume() {
    super.onResume();
    applyWindowLayout();
  }

  public void onClick(View view) {
    finish();
  }

  /**
   * Routes toolbar item clicks to onOptionsItemSelected so subclasses handle them the same way
   * they would with an action bar.
   */
  public boolean onMenuItemClick(MenuItem menuItem) {
    return onOptionsItemSelected(menuItem);
  }

  /**
   * Coordinates are relative to the window, so a release left of or above it is negative. With
   * maxWidth 972, an ACTION_UP at x = 1000 or x = -5 finishes the activity, while one at x = 500
   * with y inside maxHeight goes to the default handling.
   */
  public boolean onTouchEvent(MotionEvent event) {
    int xInWindow = (int) event.getX();
    int yInWindow = (int) event.getY();
    int action = event.getAction();
    if ((action == MotionEvent.ACTION_UP)
        && (xInWindow < 0 || xInWindow > maxWidth
            || yInWindow < 0 || yInWindow > maxHeight)) {
      finish();
      return true;
    }

    return super.onTouchEvent(event);
  }

  public void setContentView(int layout) {
    // Each call replaces the panel's children. Before onCreate has found the panel, the call falls
    // back to the plain window content.
    if (contentPanel != null) {
      contentPanel.removeAllViews();
      LayoutInflater.from(this).inflate(layout, contentPanel);
    } else {
      super.setContentView(layout);
    }
  }

  public void setContentView(View view) {
    if (contentPanel != null) {
      contentPanel.removeAllViews();
      contentPanel.addView(view);
    } else {
      super.setContentView(view);
    }
  }

  public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
    if (contentPanel != null) {
      contentPanel.removeAllViews();
      contentPanel.addView(view, layoutParams);
    } else {
      super.setContentView(view, layoutParams);
    }
  }

  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    return populateAccessibilityEvent(this, accessibilityEvent);
  }
}
