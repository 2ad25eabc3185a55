package cn.rensano.kbhx;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Hands an activity's results on to whoever started the activity for that request code from
 * outside the activity (e.g. a dialog). The activity passes every result to dispatch; a listener
 * hears the result of its request once.
 */
public class ActivityResultHelper {
    public interface Listener {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final ActivityResultHelper INSTANCE = new ActivityResultHelper();

    private final SparseArray<Listener> listeners = new SparseArray<>();

    public static ActivityResultHelper getInstance() {
        return INSTANCE;
    }

    /** The listener hears the next result of that request code. */
    public void register(int requestCode, Listener listener) {
        listeners.put(requestCode, listener);
    }

    public void dispatch(int requestCode, int resultCode, Intent data) {
        Listener listener = listeners.get(requestCode);
        if (listener != null) {
            listeners.remove(requestCode);
            listener.onActivityResult(resultCode, data);
        }
    }
}
