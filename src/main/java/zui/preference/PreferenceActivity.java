/*
 * Preference activity that switches to a single-pane layout when it has no headers and was not
 * asked to show a fragment. That layout has its own list footer and an optional back/skip/next
 * button bar controlled by intent extras. onCreate reads the headers through a reflective helper
 * bound to this activity, and onDestroy unbinds it. setListFooter sends footers into the custom
 * container only after that layout was chosen; otherwise the platform handles them.
 */
package zui.preference;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.List;

import util.DeviceUtils;
import util.MethodInvoker;

import zui.platform.R;

public class PreferenceActivity extends android.preference.PreferenceActivity {

    private Button nextButton;
    private FrameLayout footerContainer;
    /**
     * Set only when the single-pane layout is used; it tells setListFooter that footerContainer
     * was looked up.
     */
    private boolean hasFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The accessor must be bound to this activity before getHeaders is called through it.
        headersAccessor = new HeadersAccessor();
        headersAccessor.setTarget(this);

        String className = getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);

        List<Header> headers = headersAccessor.getHeaders();
        // A null result, any headers at all, or an EXTRA_SHOW_FRAGMENT class in the intent each
        // keep the layout set by super.onCreate.
        if (headers != null && headers.size() == 0 && className == null) {
            setContentView(R.layout.preference_list_content_single_zui);
            footerContainer = (FrameLayout) findViewById(R.id.list_footer);
            hasFooter = true;
            Intent intent = getIntent();
            boolean showButtons = intent
                    .getBooleanExtra("extra_prefs_show_button_bar", false);
            // The bar is shown only on request. Its three labels come from DeviceUtils by name and
            // may then be replaced by the extras below.
            if (showButtons) {
                findViewById(R.id.button_bar).setVisibility(View.VISIBLE);

                Button backButton = (Button)findViewById(R.id.back_button);
                backButton.setText(DeviceUtils.getString("back_button_label"));
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back reports RESULT_CANCELED, while skip and next both report RESULT_OK
                        // before finishing.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                Button skipButton = (Button)findViewById(R.id.skip_button);
                skipButton.setText(DeviceUtils.getString("skip_button_label"));
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                nextButton = (Button)findViewById(R.id.next_button);
                nextButton.setText(DeviceUtils.getString("next_button_label"));
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });

                // An extra that is present but null or empty hides next, and a non-empty one
                // replaces its label. Without the extra, the label from DeviceUtils stays.
                if (intent.hasExtra("extra_prefs_set_next_text")) {
                    String buttonText = intent.getStringExtra("extra_prefs_set_next_text");
                    if (TextUtils.isEmpty(buttonText)) {
                        nextButton.setVisibility(View.GONE);
                    } else {
                        nextButton.setText(buttonText);
                    }
                }
                if (intent.hasExtra("extra_prefs_set_back_text")) {
                    String buttonText = intent.getStringExtra("extra_prefs_set_back_text");
                    if (TextUtils.isEmpty(buttonText)) {
                        backButton.setVisibility(View.GONE);
                    } else {
                        backButton.setText(buttonText);
                    }
                }
                // Skip is only ever made visible here; when the extra is false or absent it keeps
                // the visibility the layout gives it.
                if (intent.getBooleanExtra("extra_prefs_show_skip", false)) {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the target so the accessor no longer points at this finished activity.
        if (headersAccessor != null) {
            headersAccessor.setTarget(null);
        }
    }

    @Override
    public void setListFooter(View footerView) {
        // Replaces any footer placed earlier rather than stacking a second one, and stretches the
        // new one to full width at its natural height.
        if (hasFooter) {
            footerContainer.removeAllViews();
            footerContainer.addView(footerView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            super.setListFooter(footerView);
        }
    }

    private HeadersAccessor headersAccessor;

    // Reflective access to PreferenceActivity#getHeaders on the bound activity.
    private static class HeadersAccessor extends MethodInvoker {

        /**
         * Both instance methods below act on this one static instance, not on the object they are
         * called through. Every accessor therefore shares one target: the last activity passed to
         * setTarget.
         */
        private static HeadersAccessor sInstance = new HeadersAccessor();

        public HeadersAccessor() {
            super("android.preference.PreferenceActivity");
        }

        public List<Header> getHeaders() {
            // Asks the inherited invoke for getHeaders with no parameter types on the current
            // target, typed as a List.
            return sInstance.invoke("getHeaders", new Class[0], List.class);
        }

        public void setTarget(Object target) {
            sInstance.target = target;
        }
    }
}
