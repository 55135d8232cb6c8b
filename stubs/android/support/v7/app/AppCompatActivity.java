/*
 * Stand-in for the support library's AppCompatActivity: the action bar calls hand on to the
 * framework (Activity.setActionBar); d().a().a() shows the up arrow; c() is up navigation.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The delegate; its a() is the support action bar. */
    public Delegate d() {
        return new Delegate();
    }

    /** Up navigation; the screens override it. */
    public boolean c() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return c();
    }

    public class Delegate {
        public Bar a() {
            return new Bar();
        }
    }

    public class Bar {
        /** Shows the up arrow. */
        public void a() {
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
