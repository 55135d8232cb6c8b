/*
 * Stand-in for the support library's AppCompatActivity: the action bar calls hand on to the
 * framework (Activity.setActionBar, Activity.getActionBar); d().a().a() shows the up arrow,
 * getSupportActionBar().hide() hides the bar; onSupportNavigateUp() is up navigation.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public SupportActionBar getSupportActionBar() {
        // This stub never returns null, unlike the library, which gives null when there is no
        // action bar.
        return new SupportActionBar();
    }

    /** The delegate; its a() is the support action bar. */
    public Delegate d() {
        return new Delegate();
    }

    /** Up navigation; the screens override it. */
    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }

    public class Delegate {
        public SupportActionBar a() {
            return getSupportActionBar();
        }
    }

    public class SupportActionBar {
        /** Shows the up arrow. */
        public void a() {
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        public void hide() {
            getActionBar().hide();
        }
    }
}
