/*
 * Hosts a message dialog as an activity. onCreate picks a portrait or landscape theme, reads the
 * dialog width from the theme, and creates a MessageDialogController along with a Builder for
 * subclasses to fill. onPostCreate then applies that builder to the controller and installs the
 * content. The activity implements DialogInterface so the controller can close it through cancel
 * and dismiss, which both end in finish. When DeviceUtils enables height limiting, each gain of
 * window focus caps the window height to a fraction of the screen, and accessibility events
 * describe the window as a Dialog.
 */
package zui.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import app.message.dialog.MessageDialogController;

import util.DeviceUtils;

import zui.platform.R;

public class AlertActivity extends Activity implements DialogInterface {
  private int dialogWidth;
  private int maxHeight;
  private WindowManager windowManager;
  private int bottomDialogOffset;
  protected MessageDialogController.Builder controllerHolder;
  protected MessageDialogController delegate;
  private DisplayMetrics displayMetrics = new DisplayMetrics();

  /**
   * Caps the window at 450/516 of the screen height, and only when the laid-out decor view is
   * taller than that. For example, a 2340 px screen gives (2340 * 450) / 516 = 2040 px with
   * integer division. This overwrites the maxHeight read from resources in onCreate.
   */
  private void limitHeight() {
    Resources resources = getResources();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    View decorView = getWindow().getDecorView();
    this.maxHeight = (displayMetrics.heightPixels * 450) / 516;
    if (decorView != null && decorView.getHeight() > this.maxHeight) {
      android.view.WindowManager.LayoutParams attributes = getWindow().getAttributes();
      attributes.height = this.maxHeight;
      getWindow().setAttributes(attributes);
    }
  }

  public static boolean populateAccessibilityEvent(Activity activity, AccessibilityEvent accessibilityEvent) {
    accessibilityEvent.setClassName(Dialog.class.getName());
    accessibilityEvent.setPackageName(activity.getPackageName());
    android.view.ViewGroup.LayoutParams attributes = activity.getWindow().getAttributes();
    // Marked full screen only when width and height both equal -1, the MATCH_PARENT value of
    // ViewGroup.LayoutParams.
    accessibilityEvent.setFullScreen(attributes.width == -1 && attributes.height == -1);
    return false;
  }

  private boolean isLandscapeNotMultiWindow() {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isInMultiWindowMode();
  }

  public void cancel() {
    finish();
  }

  public void dismiss() {
    // Skips finish when the activity is already finishing, so repeated dismiss calls from the
    // controller do nothing more.
    if (!isFinishing()) {
      finish();
    }
  }

  protected void onCreate(Bundle bundle) {
    // The theme has to be set before super.onCreate for the window to be built with it.
    if (isLandscapeNotMultiWindow()) {
      setTheme(R.style.Theme_Zui_MessageDialog_Horizontal);
    } else {
      setTheme(R.style.Theme_Zui_MessageDialog);
    }
    super.onCreate(bundle);
    TypedArray attributes = obtainStyledAttributes(null, R.styleable.MessageDialog, R.attr.messageDialogStyle, 0);
    // Falls back to 1080 px when the resolved style has no dialogWidth, and recycle must come
    // after the last read from the array.
    this.dialogWidth = attributes.getDimensionPixelSize(R.styleable.MessageDialog_dialogWidth, 1080);
    attributes.recycle();
    this.delegate = new MessageDialogController(this, this, getWindow());
    this.controllerHolder = new MessageDialogController.Builder(this);
    this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    this.bottomDialogOffset = getResources().getDimensionPixelSize(R.dimen.bottom_dialog_offset_zui);
    this.maxHeight = getResources().getDimensionPixelSize(R.dimen.alert_dialog_max_height_zui);
    // Must run before installContent in onPostCreate adds the dialog content to the window.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  /**
   * Runs after the subclass's onCreate has filled controllerHolder, and shows the dialog's
   * content in this window.
   */
  protected void onPostCreate(Bundle bundle) {
    super.onPostCreate(bundle);
    controllerHolder.apply(delegate);
    delegate.installContent();
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Runs on focus gain, when the decor view has a measured height to compare against the cap.
    if (hasFocus && DeviceUtils.isHeightLimitEnabled()) {
      limitHeight();
    }
  }

  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    return populateAccessibilityEvent(this, accessibilityEvent);
  }
}
