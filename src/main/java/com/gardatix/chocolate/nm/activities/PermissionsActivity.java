/*
 * Opens system settings pages for notification listener access, overlay drawing and this app's
 * details, each from a tapped text view. Runtime permission results are chained: after the phone
 * result it requests contacts if missing, otherwise camera, and after the contacts result it
 * requests camera if missing. Results coming back from the settings screens are only logged.
 */
package com.gardatix.chocolate.nm.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.nm.nologic.AppConstants;
import com.gardatix.chocolate.nm.nologic.PermissionHelper;

public class PermissionsActivity extends AppCompatActivity implements View.OnClickListener
{

	private static final String TAG = MainActivity.class.getSimpleName();

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		Log.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The rationale check's result is discarded, so the request is always sent.
	 */
	private void requestCameraPermission()
	{
		ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
		ActivityCompat.requestPermissions(this, new String[]
		{ Manifest.permission.CAMERA }, PermissionHelper.CAMERA_REQUEST_CODE);
		return;
	}

	/**
	 * After each permission result, requests the next missing permission:
	 * contacts first, then camera.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		// A phone denial only shows a toast; the chain goes on whether or not it was granted.
		if (requestCode == PermissionHelper.PHONE_REQUEST_CODE)
		{
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
			} else
			{
				Toast.makeText(
						this,
						"Oops you just denied the permission, so you will not be able to see phone call notifications",
						Toast.LENGTH_LONG).show();
			}
			if (!PermissionHelper.hasContactsPermission(this))
			{
				ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
				ActivityCompat.requestPermissions(this,
						new String[]
						{ Manifest.permission.READ_CONTACTS },
						PermissionHelper.CONTACTS_REQUEST_CODE);
			} else if (!PermissionHelper.hasCameraPermission(this))
			{
				requestCameraPermission();
			}
			return;
		} else if (requestCode == PermissionHelper.CONTACTS_REQUEST_CODE)
		{
			// The contacts grant is not checked here. A camera result or any other code ends the
			// chain.
			if (!PermissionHelper.hasCameraPermission(this))
			{
				requestCameraPermission();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstance)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstance);
		setContentView(R.layout.permissions);
		TextView notificationView = findViewById(R.id.notification_permission);
		TextView popupView = findViewById(R.id.popup_permission);
		// This view opens the app details page, not a network setting.
		TextView appDetailsView = findViewById(R.id.wifi_access_hint);

		notificationView.setOnClickListener(this);
		popupView.setOnClickListener(this);
		appDetailsView.setOnClickListener(this);
		return;

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.notification_permission:
			Log.i(TAG, "requestNotificationAccess");
			startActivityForResult(
					new Intent(
							"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
					PermissionHelper.NOTIFICATION_ACCESS_REQUEST_CODE);
			break;
		case R.id.popup_permission:
			// If overlays are not allowed, opens the overlay settings for this package through a
			// package: URI; otherwise it only shows a hint dialog.
			if (!AppConstants.canDrawOverlays(getApplicationContext()))
			{
				Log.i(TAG, "request permissions");
				Intent settingsIntent = new Intent(
						android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				settingsIntent.setData(Uri.parse("package:"
						+ getPackageName()));
				startActivityForResult(settingsIntent, PermissionHelper.OVERLAY_REQUEST_CODE);
			}
			else
			{
				Log.i(TAG, "showPopupSuggDialog");
				AppConstants
						.showInfoDialog(this,
								"Info!",
								"You have enabled popup window, if you couldn't find chat head please goto app details, scroll down, click on permission manager, give permission to display popup..");
			}
			break;
		case R.id.wifi_access_hint:
			// Opens this app's details page; startActivity is used because no result is expected.
			Intent settingsIntent = new Intent();
			settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			settingsIntent.addCategory("android.intent.category.DEFAULT");
			settingsIntent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
			startActivity(settingsIntent);
			break;
		}
	}
}
