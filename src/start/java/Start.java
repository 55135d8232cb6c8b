/*
 * Runs the app's screens as a stack of activities under Robolectric with native graphics. Each
 * pass waits on the top activity until it starts another and prints it. Then it does one of three
 * things: pushes the started in-app activity (dropping the top one if it is finishing), pops a
 * finishing top, or performs the next step. The run ends when steps run out with nothing started,
 * when the stack empties, or after twenty screens. print, perform and collected all work on one
 * view list: the window's tree plus this activity's showing dialog.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gardatix.chocolate.oneshop.ShopRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The start: the shop API stub server on 127.0.0.1, ApiUrls pointed at it, the launcher activity (system property
 * "launcher") built and shown, then each activity it starts. Each screen's texts are printed and a screenshot is written
 * to target/start/. System property "steps" lists user steps, done one a screen, comma separated: "id" taps the view of
 * that id name (or its clickable parent), "id:N" the N-th such view or row N of a list, "id=text" types text, "back".
 * Property "offline=true" runs without a network. A showing dialog's texts print with the screen's; an intent that
 * leaves the app prints its action and data, and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        System.out.println("Shop API stub server: " + ShopRun.start().url());
        Context app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property, so only the text "true" (in any case)
        // turns offline mode on.
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        String launcher = System.getProperty("launcher", "com.gardatix.chocolate.oneshop.SplashActivity");
        Deque<Activity> shown = new ArrayDeque<>();
        shown.push(ShopRun.open(new Intent(app, Class.forName(launcher))));
        String steps = System.getProperty("steps", "");
        // An empty property must give no steps, because "".split(",") would yield one empty step.
        List<String> todo = new ArrayList<>(Arrays.asList(steps.isEmpty() ? new String[0] : steps.split(",")));
        for (int screen = 1; screen <= 20 && !shown.isEmpty(); screen++) {
            Activity activity = shown.peek();
            // Idles through ShopRun.idleUntil on the condition that this activity has started
            // another; peek leaves that intent in place for the next line to take.
            ShopRun.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component targets something outside the app; it is reported and
            // dropped, so the loop treats the screen as having started nothing.
            if (next != null && next.getComponent() == null) {
                System.out.println("  started outside the app: " + next.getAction() + " " + next.getData());
                next = null;
            }
            print(activity, screen);
            if (next != null) {
                // A finishing activity is replaced by the one it started; otherwise it stays below
                // it, so a later back step or finish returns to it.
                if (activity.isFinishing()) {
                    shown.pop();
                }
                shown.push(ShopRun.open(next));
            } else if (activity.isFinishing()) {
                shown.pop();
            } else if (todo.isEmpty()) {
                return;
            } else {
                String step = todo.remove(0);
                System.out.println("--- step: " + step);
                perform(activity, step);
            }
        }
    }

    private static void print(Activity activity, int screen) throws Exception {
        System.out.println("=== screen " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        for (View view : collected(activity)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            } else if (view instanceof WebView) {
                System.out.println("  [web page] " + shadowOf((WebView) view).getLastLoadedUrl());
            }
        }
        // A decor view that has not been laid out has zero size and gets no screenshot, since a
        // bitmap cannot have zero width or height.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The screen number orders the files: screen 3 of MainActivity becomes
            // target/start/3-MainActivity.png.
            File file = new File("target/start/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + file.getAbsolutePath());
        }
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        // Depth-first and pre-order: each parent precedes its children, so ":N" counts matching
        // views in tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

    private static void perform(Activity activity, String step) {
        if (step.equals("back")) {
            activity.onBackPressed();
            return;
        }
        // Splits at the first ':' or '=': "search=red shoes" gives id "search" and text "red
        // shoes", while "sitelist:2" gives id "sitelist" and index 2.
        String[] parts = step.split("[:=]", 2);
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        List<View> views = new ArrayList<>();
        for (View view : collected(activity)) {
            // For an unknown name getIdentifier returns 0 and nothing is kept, so the step fails
            // on views.get(0).
            if (view.getId() == id && id != 0) {
                views.add(view);
            }
        }
        int n = parts.length > 1 && step.contains(":") ? Integer.parseInt(parts[1]) : 0;
        if (step.contains("=")) {
            ((TextView) views.get(0)).setText(parts[1]);
        } else if (views.get(0) instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) views.get(0);
            // A list row is clicked through the adapter: a row view for position n is built, and n
            // is passed as both position and id.
            list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        } else {
            View view = views.get(n);
            // Climbs to the nearest clickable ancestor, since the view with the id may be a label
            // inside a clickable row.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
    }

    private static List<View> collected(Activity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and only when it is showing and its context
        // wraps this activity, so another activity's dialog does not print here.
        if (dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
            collect(dialog.getWindow().getDecorView(), views);
        }
        return views;
    }
}
