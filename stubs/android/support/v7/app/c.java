/*
 * Stand-in for the support library's AppCompatActivity under its obfuscated name c:
 * a(Toolbar) is setSupportActionBar.
 */
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class c extends AppCompatActivity {

    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
