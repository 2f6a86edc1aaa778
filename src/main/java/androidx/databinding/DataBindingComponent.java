package androidx.databinding;

/**
 * Written by hand where the data binding generator's output would stand: the app declares no
 * binding adapters, so the component offers none.
 */
public interface DataBindingComponent {
}
