package androidx.databinding;

/**
 * The component interface that data binding generates for the app; this app's binding classes
 * use no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
