/*
 * Robolectric tests of three search paths: a DefaultAddressBook indexed by hand, the app index
 * built from launcher activities in the shadow package manager, and ContactsSearch reading the
 * Contacts provider below. Each test first points the app at the shared server, which also resets
 * the app's static state.
 */
package com.alrobex.platform.data.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.TestSupport;
import com.ralvidex.addrbk.repo.DefaultAddressBook;
import com.ralvidex.addrbk.repo.SearchResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** The device's contacts: 张三 with two numbers, 李四 with one. */
	public static class Contacts extends TestSupport.QueryOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Phone queries are told apart by path; the selection's closing "= 1" or "= 2" picks
			// the contact, and any other selection gives an empty cursor.
			if (uri.getPath().contains("phones")) {
				MatrixCursor c = new MatrixCursor(new String[] { "display_name", ContactsContract.CommonDataKinds.Phone.NUMBER });
				if (selection.endsWith("= 1")) {
					c.addRow(new Object[] { "张三", "138 0013 8000" });
					c.addRow(new Object[] { "张三", "010-12345" });
				} else if (selection.endsWith("= 2")) {
					c.addRow(new Object[] { "李四", "13900139000" });
				}
				return c;
			}
			// Any other URI lists both contacts with their ids.
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			c.addRow(new Object[] { "1", "张三" });
			c.addRow(new Object[] { "2", "李四" });
			return c;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.pointAppAtServer();
	}

	@Test
	public void addressBookFindsNamesByCharactersAndFuzzyPinyin() {
		DefaultAddressBook book = SystemManagerStatic.getInstance().getDefaultAddressBook();
		// Clearing first keeps entries from earlier runs in the shared instance out of the
		// results.
		book.clearIndex();
		// Each entry is an id and a display name; search results report the ids.
		book.index(Arrays.asList(new String[] { "1", "张三" }, new String[] { "2", "李四" }, new String[] { "3", "陈明" },
				new String[] { "4", "黄河" }, new String[] { "5", " Tom" }));
		SearchResult exact = book.search("张三");
		assertEquals(Collections.singleton("1"), exact.getHitIds());
		assertTrue(exact.isAccurate());
		// homophones and the fuzzy pairs zh=z, ch=c, l=n, ing=in
		assertEquals(Collections.singleton("1"), book.search("章三").getHitIds());
		assertEquals(Collections.singleton("1"), book.search("赃三").getHitIds());
		assertEquals(Collections.singleton("2"), book.search("你四").getHitIds());
		assertEquals(Collections.singleton("3"), book.search("岑民").getHitIds());
		// A name with no matching reading gives an empty hit set rather than null.
		assertTrue(book.search("王五").getHitIds().isEmpty());
		// a head and a tail pair in one reading keep the letters between them: huang gives huan
		assertEquals(Collections.singleton("4"), book.search("欢河").getHitIds());
		// a name's leading space is no part of its word
		assertEquals(Collections.singleton("5"), book.search("Tom").getHitIds());
	}

	@Test
	public void appIndexFindsAnInstalledApp() throws Exception {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.weather";
		app.activityInfo.name = "com.example.weather.Main";
		app.nonLocalizedLabel = "天气通";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Only the general launcher intent is registered here, unlike TestSupport.installApp.
		shadowOf(SystemManagerStatic.mainContext.getPackageManager()).addResolveInfoForIntent(launcher, app);
		SystemManagerStatic.getInstance().getGenerateAppIndex().afreshGenerateIndex();
		SearchResult r = null;
		// The loop polls up to 100 times, 50 ms apart, about five seconds, until a hit appears, so
		// the test waits out any background indexing.
		for (int i = 0; i < 100 && (r == null || r.getHitIds().isEmpty()); i++) {
			Thread.sleep(50);
			r = SystemManagerStatic.getInstance().getGenerateAppIndex().search("天气通");
		}
		assertEquals(Collections.singleton("com.example.weather"), r.getHitIds());
	}

	@Test
	public void contactsSearchGivesNumbersFilteredByThePattern() throws Exception {
		// Installs the Contacts class above as the provider for the contacts authority, so
		// ContactsSearch's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ContactsSearch search = new ContactsSearch(SystemManagerStatic.mainContext);
		PhoneNumSearchResults r = null;
		// Polled the same way as the app index until some phones come back.
		for (int i = 0; i < 100 && (r == null || r.getPhones().isEmpty()); i++) {
			Thread.sleep(50);
			r = search.searchPhone("张三", null);
		}
		assertTrue(r.isAccurate());
		HashSet<String> numbers = new HashSet<String>();
		for (PhoneInfoEntity p : r.getPhones()) {
			assertEquals("张三", p.getName());
			numbers.add(p.getPhoneNum());
		}
		// The spaces in 138 0013 8000 are gone from the result while the dash in 010-12345 stays.
		assertEquals(new HashSet<String>(Arrays.asList("13800138000", "010-12345")), numbers);
		// The pattern, a 1 followed by ten digits, keeps only the eleven-digit mobile number.
		r = search.searchPhone("张三", "1\\d{10}");
		assertEquals(1, r.getPhones().size());
		assertEquals("13800138000", r.getPhones().get(0).getPhoneNum());
	}
}
