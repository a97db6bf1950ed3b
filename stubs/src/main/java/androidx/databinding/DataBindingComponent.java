// Stand-in for androidx.databinding's DataBindingComponent: the binding-adapter component (none here).
package androidx.databinding;

public interface DataBindingComponent {
}
