/*
 * Robolectric tests of the update path. After launch the app is offered a newer version, and
 * confirming the notice starts UpdateService with the download url. Running that service on a
 * download that is not signed like the game leaves the download folder empty, starts no activity
 * and stops the service. A second test checks that the service stops itself when storage is
 * unmounted or when it is restarted with a null intent.
 */
package com.norromex.tencube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.norromex.utility.update.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class UpdateTest extends GameTestBase {
	@Test
	public void newerVersionIsOfferedAndAnUnsignedDownloadIsDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		advance(1000);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The title comes from ServerStandIn's upgrade answer, whose version exceeds the app's.
		assertEquals("发现新版本", shadowOf(notice).getTitle().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
		// The upgrade answer's url ends in "tencube_", and the app appends "official.apk" before
		// passing it on.
		assertEquals("http://updates.example/download/tencube_official.apk", intent.getStringExtra("url"));

		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		// ServerStandIn answers any /download/ path with plain text, so the file fails the
		// signature check. The test expects it to be deleted from the download folder with no
		// install activity started.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		waitFor(() -> dir.isDirectory() && dir.list().length == 0
				&& shadowOf(activity.getApplication()).getNextStoppedService() != null);
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		assertTrue(dir.isDirectory());
	}

	@Test
	public void aDownloadThatCannotRunStopsTheService() throws Exception {
		// With storage unmounted the download cannot be written, so the service must stop instead
		// of staying alive.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
				.putExtra("appName", "方块十").putExtra("url", "http://updates.example/download/tencube_official.apk")
				.putExtra("packageName", RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);

		// Built without an intent, so onStartCommand gets null, as it would on a system restart.
		// It must return START_NOT_STICKY and stop itself.
		UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
		assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 1));
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}
}
