// Stand-in for the data binding library's ViewDataBinding (its AAR is not served by Maven Central):
// the type the app's generated mapper returns.
package android.databinding;

public abstract class ViewDataBinding {
}
