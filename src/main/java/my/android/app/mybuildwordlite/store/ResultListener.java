/*
 * Declares a callback whose single method receives an Integer result.
 */
package my.android.app.mybuildwordlite.store;

public interface ResultListener{
    void onResult(Integer result);
}
