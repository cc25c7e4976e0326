/*
 * Replacement for the data binding library's ObservableBoolean (served only in an AAR): a boolean
 * whose callbacks hear of each change.
 */
package android.databinding;

public class ObservableBoolean extends BaseObservable {
    private boolean value;

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (this.value != value) {
            this.value = value;
            notifyChange();
        }
    }
}
