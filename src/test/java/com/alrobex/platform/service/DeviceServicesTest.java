/*
 * Robolectric tests that drive the location helper and the media service through shadowed Android
 * system services. The GPS test leaves only the network provider on and feeds one fix through the
 * shadow LocationManager. It expects the fix saved as "latitude,longitude" in shared preferences,
 * and expects a toast when every provider is off. The media test serves the two rows of Media as
 * the music library and plays the first song against registered ShadowMediaPlayer info. It then
 * checks the "info" broadcast and walks phone call states to see pause and resume.
 */
package com.alrobex.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.TestSupport;
import com.alrobex.platform.data.music.Music;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

	/** The device's music library: two songs. */
	public static class Media extends TestSupport.QueryOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Values go into the caller's projected columns by position, so the title, artist and
			// duration assertions hold only if the service projects five columns in the order
			// these rows are written.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { 1, "春天", "歌手甲", "/sdcard/music/spring.mp3", 180000 });
			// The second song has a null artist, so building the library must cope with a missing
			// field; only the first song's fields are asserted.
			c.addRow(new Object[] { 2, "夏天", null, "/sdcard/music/summer.mp3", 200000 });
			return c;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.pointAppAtServer();
	}

	@Test
	public void gpsStoresTheLocationOrSaysWhenNoProvider() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off and network on, GpsServer can only get its fix from the network provider,
		// which is why the simulated location below names NETWORK_PROVIDER.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		GpsServer gps = new GpsServer(activity);
		gps.startLocation();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		// Both timestamps are set to now so the fix is current when it is delivered.
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(here);
		// The listener callback is posted to the main looper; without idling it the preference
		// would still be empty at the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		// Latitude and longitude are joined by a comma with no space, stored in the "coordinate"
		// preference file under the key of the same name.
		assertEquals("31.2304,121.4737", SystemManagerStatic.getInstance().getSharedPreferencesByKeyData("coordinate").getString("coordinate", ""));
		gps.stopLocation();

		// Every provider is disabled, not just GPS and network, so the second GpsServer has
		// nothing to listen to.
		for (String p : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(p, false);
		}
		new GpsServer(activity).startLocation();
		// The toast is only recorded once the main looper runs what the failed start posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("由于您没有连接网络，所以无法使用定位相关的服务。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mediaServiceListsTheLibraryAndPlaysALocalFile() {
		// Registered before the service is built, because the library list is read right after
		// create() with no further calls.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		List<Music> musics = service.musics;
		assertEquals(2, musics.size());
		assertEquals("春天", musics.get(0).getTitle());
		assertEquals("歌手甲", musics.get(0).getArtist());
		assertEquals(180000, musics.get(0).getDuration());

		Music song = musics.get(0);
		// The shadow player only prepares a data source it has info for: 180000 ms long, matching
		// the first row, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
		service.play(song);
		// Idling runs the prepare and start callbacks so isPlaying is true at the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.player.isPlaying());
		// The last "info" broadcast wins, because play may send more than one.
		Intent info = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("info".equals(i.getAction())) {
				info = i;
			}
		}
		// The title extra joins the song title and artist with a hyphen.
		assertEquals("春天-歌手甲", info.getStringExtra("title"));
		assertEquals(180000, info.getIntExtra("duration", 0));
		service.pause();
		assertEquals(false, service.player.isPlaying());

		// a call pauses the song and its end resumes it; once the song has ended, a later call's end leaves it ended
		service.play();
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call must pause the song; returning to idle must resume it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(service.player.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(service.player.isPlaying());
		// Four minutes of looper time passes the song's 180000 ms (three minutes), so playback
		// completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertFalse(service.player.isPlaying());
		// After completion a full ring-then-idle cycle must not restart playback.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(service.player.isPlaying());
	}

}
