/*
 * Receives screen and user-present broadcasts and, only on ACTION_USER_PRESENT, calls the
 * registered listener; screen-off, shutdown and screen-on are matched but do nothing. The
 * preferences instance is fetched lazily on the first broadcast.
 */
package com.gardatix.chocolate.nm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardatix.chocolate.nm.nologic.PrefsManager;

public class UserPresentBroadcastReceiver extends BroadcastReceiver
{

	private static final String TAG = UserPresentBroadcastReceiver.class
			.getSimpleName();
	public UserPresentListener userPresentListener;

	private PrefsManager settings;

	public interface UserPresentListener
	{
		void onUserPresent();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (settings == null)
		{
			settings = PrefsManager.getInstance(context);
		}
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
		{
			try
			{
				// The listener must be assigned before a broadcast arrives; if it is null the call
				// throws, the catch below prints it, and the broadcast is ignored.
				userPresentListener.onUserPresent();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
				|| intent.getAction().equals(Intent.ACTION_SHUTDOWN))
		{

		}
		else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
		{

		}
		return;
	}

}
