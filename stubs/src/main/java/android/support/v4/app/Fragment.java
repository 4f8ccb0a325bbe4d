// Stand-in for the Android support library's android.support.v4.app.Fragment:
// the framework's android.app.Fragment under the support library's name.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
