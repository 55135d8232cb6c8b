/*
 * Stand-in for the support library's AppCompatActivity under the obfuscated name `e` (Splash,
 * SelectYourCountry, Webview): g() gives the action bar, whose b() hides it. Hands on to the framework's
 * Activity.getActionBar() and ActionBar.hide(); the manifest's theme (Theme.Material.Light) has an action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class e extends Activity {
    public SupportActionBar g() {
        return new SupportActionBar(getActionBar());
    }

    public static class SupportActionBar {
        private final ActionBar bar;

        SupportActionBar(ActionBar bar) {
            this.bar = bar;
        }

        public void b() {
            bar.hide();
        }
    }
}
