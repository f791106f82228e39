/*
 * Reads two system properties, qualifiers (default +port) and keys (default empty), and runs as
 * one test on a fixed 360x720 dp xhdpi screen with native graphics. The key string is consumed
 * from the front: each pass clicks the shown button whose label is the longest prefix of what
 * remains, so a label such as sin beats shorter labels that share its start. The screen's fields
 * and history are printed to standard output once all keys are typed.
 */
package com.syteza.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.db.HistoryDao;
import com.syteza.calculator.db.History;
import ue.UeProviderStub;

/**
 * The start command (see README): the Android host's part of starting the app from the
 * launcher (in the orientation -Dqualifiers names, such as +land), pressing the keys that
 * -Dkeys names, printing the screen's fields and history rows
 * and saving a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(UeProviderStub.class, UeProviderStub.AUTHORITY);
        // A qualifier string starting with + is added to the @Config qualifiers, so the fixed size
        // and density stay in place.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "+port"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The first activity that answers MAIN/LAUNCHER in this package is started by class name;
        // if none is declared, get(0) throws.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(context, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        String keys = System.getProperty("keys", "");
        // Each pass removes the clicked label's length from the front. For example, keys sin30)=
        // clicks sin, 3, 0, ) and = in five passes. A remainder that no shown key starts is
        // rejected with IllegalArgumentException.
        while (!keys.isEmpty()) {
            Button key = longestKey(activity.getWindow().getDecorView(), keys);
            if (key == null) {
                throw new IllegalArgumentException("no key for: " + keys);
            }
            key.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            keys = keys.substring(key.getText().length());
        }
        View window = activity.getWindow().getDecorView();
        System.out.println("result:  " + text(activity, "result"));
        System.out.println("formula: " + text(activity, "formula"));
        for (History row : new HistoryDao(context).queryAll()) {
            System.out.println("history: " + row.result + " " + row.formula);
        }
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the draw
        // produce real pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String text(Activity activity, String id) {
        // Resolves the id by name in the launched activity's own package, so views named result
        // and formula must exist there.
        TextView view = activity.findViewById(activity.getResources().getIdentifier(id, "id",
                activity.getPackageName()));
        return view.getText().toString();
    }

    private static Button longestKey(View view, String keys) {
        Button best = null;
        // A button qualifies when its label is a prefix of the remaining keys; across a subtree
        // the longest label wins, and a tie keeps the one found first.
        if (view instanceof Button && view.isShown() && keys.startsWith(((Button) view).getText().toString())) {
            best = (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button key = longestKey(((ViewGroup) view).getChildAt(i), keys);
                if (key != null && (best == null || key.getText().length() > best.getText().length())) {
                    best = key;
                }
            }
        }
        // An empty label is a prefix of every string, so such a button is refused; clicking it
        // would consume nothing and the loop would never end.
        return best != null && best.getText().length() > 0 ? best : null;
    }
}
