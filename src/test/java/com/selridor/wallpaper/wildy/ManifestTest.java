/*
 * Reads the wallpaper service entry from the package manager as the system's wallpaper picker
 * would, and checks that it resolves to Wallpaper with its settings activity, description and
 * thumbnail.
 */
package com.selridor.wallpaper.wildy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

	@Test
	public void thePickerListsTheWallpaperWithItsSettingsThumbnailAndDescription() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// GET_META_DATA is needed because WallpaperInfo reads the wallpaper's XML from the
		// service's meta-data.
		List<ResolveInfo> services = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one service must answer, or the picker would list more than one wallpaper.
		assertEquals(1, services.size());
		assertEquals(Wallpaper.class.getName(), services.get(0).serviceInfo.name);
		// With BIND_WALLPAPER required, only the system can bind the service.
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, services.get(0).serviceInfo.permission);

		// The constructor parses that meta-data and throws if it is missing or malformed.
		WallpaperInfo info = new WallpaperInfo(app, services.get(0));
		assertEquals(SettingsActivity.class.getName(), info.getSettingsActivity());
		assertEquals(app.getString(R.string.description), info.loadDescription(pm).toString());
		assertNotNull(info.loadThumbnail(pm));
	}
}
