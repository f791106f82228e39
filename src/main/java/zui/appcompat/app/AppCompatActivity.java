/*
 * Base AppCompat activity that chooses a landscape or portrait theme. When the theme gives no
 * action bar, it installs its own layout with a ZuiAppcompatToolbar as the support action bar and
 * routes setContentView into that layout's content panel. While views are inflated it looks for a
 * ListView with the android list id, and each key event it dispatches is then passed to the list's
 * selected item when that item is a SwitchPreferenceX or an InLineEditTextPreference.
 */
package zui.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import zui.appcompat.widget.ZuiAppcompatToolbar;
import zui.platform.R;
import zui.preference.InLineEditTextPreference;
import zui.preference.SwitchPreferenceX;
import zui.widget.ListViewX;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
  private boolean landscape;
  private FrameLayout contentPanel;
  private ZuiAppcompatToolbar toolbar;
  private ListView listView;

  private void findListView() {
    // Returns at once after the list is cached. Because this runs for each inflated view, the list
    // is picked up as soon as it exists in the decor view. ListViewX instances are deliberately
    // not cached.
    if (listView != null) { return; }
    View view = getWindow().getDecorView();
    if (view == null) { return; }
    view = view.findViewById(android.R.id.list);
    if (view instanceof ListView && !(view instanceof ListViewX)) {
      listView = (ListView) view;
    }
  }

  public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    // Dispatches normally first. The selected preference then receives the same event whatever
    // super returned, and that result is returned unchanged.
    boolean res = super.dispatchKeyEvent(keyEvent);
    if (listView != null) {
      Object selectedItem = listView.getSelectedItem();
      if (selectedItem instanceof SwitchPreferenceX) {
        ((SwitchPreferenceX) selectedItem).handleKeyEvent(keyEvent);
      } else if (selectedItem instanceof InLineEditTextPreference) {
        ((InLineEditTextPreference) selectedItem).handleKeyEvent(keyEvent);
      }
    }
    return res;
  }

  protected void onCreate(Bundle bundle) {
    Configuration configuration = getResources().getConfiguration();
    landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && !isInMultiWindowMode();
    if (landscape) {
      // The theme has to be set before super.onCreate so the window and the action bar check below
      // use it.
      setTheme(R.style.Theme_AppCompat_Zui_NoActionBar_Horizontal);
    } else {
      setTheme(R.style.Theme_AppCompat_Zui_NoActionBar);
    }
    super.onCreate(bundle);
    // Null when the chosen NoActionBar theme supplies no bar, so the toolbar layout is installed.
    // If the theme does supply one, contentPanel stays null and the setContentView overloads
    // behave as usual.
    if (getSupportActionBar() == null) {
      super.setContentView(R.layout.appcompat_activity_zui);

      contentPanel = (FrameLayout) this.findViewById(R.id.contentPanel);
      toolbar = (ZuiAppcompatToolbar) this.findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
    }
  }

  public View onCreateView(String name, Context context, AttributeSet attrs) {
    View result = super.onCreateView(name, context, attrs);
    findListView();
    return result;
  }

  protected void onResume() {
    Configuration configuration = getResources().getConfiguration();
    landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && !isInMultiWindowMode();
    super.onResume();
  }

  public void setContentView(int layout) {
    // Clearing the panel first makes each call replace earlier content while the toolbar around it
    // stays in place.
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
}
