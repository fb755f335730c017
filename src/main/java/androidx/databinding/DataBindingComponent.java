package androidx.databinding;

/**
 * The component handed to bindings, which the data binding compiler would generate in the app
 * module with one getter per instance binding adapter. The layouts here have no binding adapters,
 * so it has no members.
 */
public interface DataBindingComponent {
}
