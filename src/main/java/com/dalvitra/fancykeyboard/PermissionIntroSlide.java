/*
 * Intro slide that blocks the user until five runtime permissions are granted: external storage
 * read and write, contacts read and write, and audio recording. Its button requests all five at
 * once under request code 23. canMoveFurther is the gate the intro screen checks before advancing,
 * and when it passes it also starts the intro activity's task through that activity's static
 * instance. While blocked, the cantMoveFurther message is shown.
 */
package com.dalvitra.fancykeyboard;

import agency.tango.materialintroscreen.SlideFragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PermissionIntroSlide extends SlideFragment {
    ImageView grantButton;
    /**
     * The same code appears as the literal case 23 in onRequestPermissionsResult, so both must
     * change together.
     */
    private int permissionRequestCode = 23;
    /**
     * Reflects only the first entry of the last result for code 23, not all five permissions.
     */
    boolean permissionsGranted = false;

    @Override
    public int backgroundColor() {
        return R.color.backnextcolor;
    }

    @Override
    public int buttonsColor() {
        return R.color.backnextcolor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wavy_custom_slide5, container, false);
        grantButton = view.findViewById(R.id.btn_grant_permission);
        grantButton.setOnClickListener(new PermissionGrantClickListener());
        return view;
    }

    @Override
    public boolean canMoveFurther() {
        // All five are checked live on each call with nothing cached, so permissions granted later
        // from system settings also count.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                )
        {
            // Runs as a side effect of the check, so it happens each time this returns true;
            // WavyAppIntroActivity.instance must be set by then.
            WavyAppIntroActivity.instance.runIntroTask();
            return true;
        }
        return false;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Grant permission to move further";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == permissionRequestCode){

        }
    }

    class PermissionGrantClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            requestStoragePermissions();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 23: {
                // grantResults follows the order of the requested array, so index 0 is write
                // external storage; an empty array, as when the request is interrupted, counts as
                // denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = true;
                } else {
                    permissionsGranted = false;
                }
                return;
            }

        }
    }

    /**
     * Asks for all five permissions in one system dialog under permissionRequestCode; the outcome
     * arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.RECORD_AUDIO
                    },
                    permissionRequestCode);
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.RECORD_AUDIO},
                    permissionRequestCode);
        }
    }
}
