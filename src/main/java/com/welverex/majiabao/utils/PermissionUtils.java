/*
 * Checks both storage permissions and calls success at once when both are granted. Otherwise it
 * attaches a headless support fragment that issues the system request. The fragment removes itself
 * when the answer arrives and calls success only if every requested permission was granted.
 */
package com.welverex.majiabao.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Asks the user for a permission and reports whether it was given.
 */
public class PermissionUtils {
    public interface PermissionCallBack {
        void success();

        void fail();
    }

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final FragmentActivity activity;

    public PermissionUtils(FragmentActivity activity) {
        this.activity = activity;
    }

    public void applyStoragePermission(PermissionCallBack callBack) {
        if (granted(STORAGE)) {
            callBack.success();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callBack = callBack;
        // commitNow attaches the fragment synchronously, so it is already hosted when
        // requestPermissions runs on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
        fragment.requestPermissions(STORAGE, 1);
    }

    private boolean granted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Receives the user's answer to the request. */
    public static class RequestFragment extends Fragment {
        PermissionCallBack callBack;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Starting from length > 0 makes an empty result, such as an interrupted request,
            // count as a failure.
            boolean all = grantResults.length > 0;
            for (int result : grantResults) {
                all &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment detaches itself before answering, so each request leaves no fragment
            // behind.
            getFragmentManager().beginTransaction().remove(this).commit();
            if (all) {
                callBack.success();
            } else {
                callBack.fail();
            }
        }
    }
}
