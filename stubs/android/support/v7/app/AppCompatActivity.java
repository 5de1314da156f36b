// Stand-in for the support library's AppCompatActivity (not served by any registry): a plain framework Activity base.
package android.support.v7.app;

import android.app.Activity;

/**
 * A plain Activity; the support class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
