// Stand-in for the data binding library's DataBindingComponent (its AAR is not served by Maven Central).
package android.databinding;

public interface DataBindingComponent {
}
