/*
 * Intro slide that holds the user until the app has usage-stats access, which is granted on a
 * system settings screen rather than through a runtime dialog. Both canMoveFurther and the button
 * ask AppOpsManager whether the GET_USAGE_STATS operation is allowed for this app's uid and
 * package. If it is not, the button opens a dialog whose positive choice leads to the usage access
 * settings, and the slide advances only once the user comes back with access allowed.
 */
package com.dalvitra.fancykeyboard;

import agency.tango.materialintroscreen.SlideFragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Silences the lint check for API-level use across the whole class, which covers the AppOpsManager
 * calls below.
 */
@SuppressLint("NewApi")
public class UsageAccessIntroSlide extends SlideFragment {
    ImageView grantButton;
    private int usageRequestCode = 23;
    boolean usageAccessGranted = false;

    @Override
    public int backgroundColor() {
        return R.color.backnextcolor;
    }

    @Override
    public int buttonsColor() {
        return R.color.backnextcolor;
    }

    @Override
    public boolean canMoveFurther() {
        // Only MODE_ALLOWED counts; MODE_DEFAULT, the mode before the user has made any choice, is
        // treated as not granted.
        return ((AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Grant permission to move further";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wavy_custom_slide6, container, false);
        grantButton = view.findViewById(R.id.btn_grant_permission);
        grantButton.setOnClickListener(new UsageGrantClickListener());
        return view;
    }

    class UsageGrantClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            boolean granted = ((AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED;
            // When access is already allowed the tap does nothing, so the dialog appears only
            // while access is still missing.
            if (!granted) {
                showUsageAccessDialog();
            }
        }

    }

    private void showUsageAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Not cancelable, so the user must choose Permissions or Cancel; Cancel only closes the
        // dialog and the slide stays blocked.
        builder.setCancelable(false);
        builder.setTitle("Notification");
        builder.setMessage("Android Lolipop needs special permission to work " + getResources().getString(R.string.app_name) + " App.\n\nWithout permission App Will Not Work properly.");
        builder.setPositiveButton("Permissions", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 7);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
