/*
 * Shows a splash screen for one second, then opens MainActivity once the recording, storage and
 * phone-state permissions are granted. If any are missing it requests them, and
 * onRequestPermissionsResult either continues, offers to ask again through a restart, or closes
 * the app with a dialog. The phone-state permission is requested but not needed to continue.
 */
package com.jaldeza.voicerecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.jaldeza.voicerecorder.util.RecorderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashScreenActivity extends Activity {

    /**
     * Set when the user leaves during the delay, so the delayed task does not open MainActivity
     * afterwards.
     */
    private boolean backPressed;

    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The Handler is created on the main thread, so the task runs there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                if (!backPressed) {
                    // When permissions are missing this only starts the request;
                    // onRequestPermissionsResult takes over from there.
                    if (checkPermissions()) {
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, 1000);

    }

    /**
     * Returns true only when all four permissions are granted; otherwise it requests just the
     * missing ones with code 200 and returns false.
     */
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        int permissionRecordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionReadPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permissionRecordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionReadPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The result arrives in onRequestPermissionsResult with request code 200.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 200);
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("In permissions", String.valueOf(requestCode));
        switch (requestCode) {
            case 200:
                Map<String, Integer> permissionMap = new HashMap<>();
                // Seeded with PERMISSION_GRANTED, so a permission absent from the result arrays
                // counts as granted.
                permissionMap.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty result, as when the request is interrupted, does nothing and leaves the
                // splash screen open.
                if (grantResults.length > 0) {
                    // Results overwrite the seeded map entries one by one, pairing each permission
                    // with the grant result at the same index.
                    for (int i = 0; i < permissions.length; i++)
                        permissionMap.put(permissions[i], grantResults[i]);

                    if ((permissionMap.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                            && (permissionMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            && permissionMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // No rationale for any of the three, as after a "don't ask again" denial,
                        // means asking again would not show a prompt, so the user is sent to
                        // settings and the app closes.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashScreenActivity.this, Manifest.permission.RECORD_AUDIO) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(SplashScreenActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(SplashScreenActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showFinishDialog("Please enable permissions for the app from phone settings.");

                        } else {
                            Log.d("Show denied", " Test");
                            // Otherwise the dialog explains the need and restarts the activity,
                            // which runs the splash and permission request again.
                            showRationaleDialog("This permission required by the app to record audio and store it."
                                    + "Please provide the permission.");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which finishes the activity.
     */
    private void showFinishDialog(String message) {
        new MaterialDialog.Builder(this).title("Oops!").theme(Theme.LIGHT).content(message).positiveText("OK").cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        }).build().show();
    }

    /**
     * Not cancelable; OK restarts this activity through RecorderUtils so the permission check runs
     * again.
     */
    private void showRationaleDialog(String message) {
        new MaterialDialog.Builder(this).title("Oops!").theme(Theme.LIGHT).content(message)
                .positiveText("OK").cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                RecorderUtils.restartActivity(SplashScreenActivity.this);
            }
        }).build().show();
    }
}
