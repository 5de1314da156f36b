// Stand-in for the support library's Fragment (not served by any registry): the framework Fragment, hosted by the framework FragmentManager.
package android.support.v4.app;

/**
 * Extends the framework Fragment, which the support class does not.
 */
public class Fragment extends android.app.Fragment {
}
