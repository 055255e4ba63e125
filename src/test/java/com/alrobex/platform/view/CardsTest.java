/*
 * Robolectric tests that type questions into the main chat screen and check the answer cards built
 * by the helper's list adapter. setUp points the app at a VoiceServer, registers a contacts
 * provider and one installed app, then creates the main activity. ask sends a question, waits
 * until TestSupport.rows() has grown by the expected count, and builds the adapter's last item as
 * a fresh view. Taps on a card are checked through the next started activity or the server's last
 * question. One test starts a second server from a rules file to serve unusual payloads.
 */
package com.alrobex.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.TestSupport;
import com.alrobex.platform.UI2Activity;
import com.alrobex.platform.data.contacts.SearchTest;
import com.alrobex.platform.data.dialogue.DetailEntity;
import com.alrobex.platform.service.MediaService;
import com.alrobex.platform.view.widget.HandlerImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import voiceserver.VoiceServer;

/** Each card shows the stand-in's data and does what its taps say. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
	private UI2Activity main;
	/**
	 * The server setUp got back; its URL forms expected links and its last question shows what a
	 * tap asked.
	 */
	private VoiceServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.pointAppAtServer();
		// Contacts come from SearchTest.Contacts, which the contact cards search.
		Robolectric.setupContentProvider(SearchTest.Contacts.class, ContactsContract.AUTHORITY);
		// Installs a package with a label so the app-search card has one app to find.
		TestSupport.installApp("com.example.weather", "天气通");
		main = Robolectric.buildActivity(UI2Activity.class).setup().get();
	}

	/** Asks, and gives the newest row as the screen shows it. */
	private View ask(String question, int rowsAdded) {
		// The count is taken before sending, and the wait uses at least rather than exactly the
		// expected growth, so extra rows do not fail it; the question is the failure message so a
		// timeout names it.
		int before = TestSupport.rows().size();
		main.findViewById(R.id.main_input_button).performClick();
		((EditText) main.findViewById(R.id.main_input_question_edit)).setText(question);
		main.findViewById(R.id.main_input_send_button).performClick();
		assertTrue(question, TestSupport.waitFor(() -> TestSupport.rows().size() >= before + rowsAdded));
		return lastRow();
	}

	private View lastRow() {
		// The view is built with no convert view and a throwaway parent, so it reflects the item's
		// current data; callers build it again after the data changes.
		int last = AlrobexHelper.getHelperInstance().getListAdapter().getCount() - 1;
		return AlrobexHelper.getHelperInstance().getListAdapter().getView(last, null, new LinearLayout(main));
	}

	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	private Intent started() {
		// The start may happen after background work, so the test waits; the wait's result is not
		// checked, and getNextStartedActivity then returns null if nothing started.
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	private void assertBrowser(String url) {
		Intent browser = started();
		assertEquals(MyBrowserActivity.class.getName(), browser.getComponent().getClassName());
		// The browser gets the full link as the server URL plus the card's path.
		assertEquals(server.url() + url, browser.getStringExtra("URL"));
	}

	private void assertAsked(String question) {
		// Polled, because a tap sends its question asynchronously.
		assertTrue(question, TestSupport.waitFor(() -> server.lastQuestion().equals(question)));
	}

	/** The rows of a card's gallery pages. */
	private static class DataGalleryPages {
		private final AdapterView<?> gallery;
		private final int rowsId;

		DataGalleryPages(View card, int galleryId, int rowsId) {
			this.gallery = (AdapterView<?>) card.findViewById(galleryId);
			this.rowsId = rowsId;
		}

		/**
		 * Each call builds the page fresh from the gallery adapter and returns the child at the
		 * given index in its rows container.
		 */
		View row(int page, int row) {
			View pageView = gallery.getAdapter().getView(page, null, gallery);
			return ((ViewGroup) pageView.findViewById(rowsId)).getChildAt(row);
		}
	}

	@Test
	public void weatherNewsWikiStarStockRecipeAndShoppingShowTheirDataAndOpenTheirLinks() throws Exception {
		View weather = ask("天气", 3);
		assertEquals("北京", text(weather, R.id.weather_city));
		assertEquals("12月17日星期四", text(weather, R.id.weather_date));
		assertEquals("明天", text(weather, R.id.wk1));
		assertEquals("12", text(weather, R.id.weather_h_temp));
		assertEquals("洗车：适宜", text(weather, R.id.weather_xc));
		File icon = new File(Environment.getExternalStorageDirectory(), "alrobex/weather/sun.png");
		// The weather icon is saved to external storage in the background, so the test waits for
		// the file.
		assertTrue(TestSupport.waitFor(icon::exists));

		View wiki = ask("百科", 2);
		assertEquals("长城", text(wiki, R.id.wikititle));
		// The article's body must not appear in the chat as a row of its own.
		assertFalse(TestSupport.rows().contains("长城是中国古代的军事防御工程"));
		wiki.findViewById(R.id.wikiMore).performClick();
		assertBrowser("/wiki/changcheng.html");

		View news = ask("新闻", 3);
		assertEquals("新闻二：地铁新线开通", text(((ViewGroup) news.findViewById(R.id.news_items_layout)).getChildAt(1), R.id.newsBrowser));
		((ViewGroup) news.findViewById(R.id.news_items_layout)).getChildAt(0).performClick();
		assertBrowser("/news/1.html");

		View star = ask("星座", 3);
		ViewGroup signs = (ViewGroup) star.findViewById(R.id.item_star);
		assertEquals("水瓶座", text(signs.getChildAt(0), R.id.starName_textView));
		// Tapping a sign reveals its detail panel with that sign's text.
		signs.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, star.findViewById(R.id.detail_star).getVisibility());
		assertEquals("今天运势不错。", text(star, R.id.starDetail_textView));
		star.findViewById(R.id.star_detail_more_imageView).performClick();
		assertBrowser("/star/1.html");

		View stock = ask("股票", 3);
		assertEquals("示例股份", text(stock, R.id.stock_name_tv));
		((ViewGroup) stock.findViewById(R.id.stock_layout)).getChildAt(0).performClick();
		assertBrowser("/stock/1.html");

		View recipe = ask("菜谱", 3);
		assertEquals("番茄炒蛋", text(recipe, R.id.menu_name));
		recipe.findViewById(R.id.menu_click).performClick();
		assertBrowser("/recipe/1.html");

		View shop = ask("买手机", 3);
		assertEquals("智能手机", text(shop, R.id.shopname_textview));
		shop.findViewById(R.id.shop_look_more_btn).performClick();
		assertBrowser("/shop/more.html");
		((ViewGroup) shop.findViewById(R.id.shop_layout)).getChildAt(0).performClick();
		// Tapping a product asks its name followed by a how-is-it question.
		assertAsked("智能手机怎么样");
	}

	@Test
	public void hotelRestaurantImageAndTrainCardsAskCallAndDial() throws Exception {
		View hotel = ask("酒店", 3);
		assertEquals("和平饭店", text(hotel, R.id.hotel_name));
		View first = ((ViewGroup) hotel.findViewById(R.id.hotel_layout)).getChildAt(0);
		// Expanding a hotel shows its detail table; tapping the table asks for directions to that
		// hotel.
		first.findViewById(R.id.hotel_expand_tv).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.hotel_detail_tb).getVisibility());
		assertEquals("长安街1号", text(first, R.id.hotel_address_tv));
		first.findViewById(R.id.hotel_detail_tb).performClick();
		assertAsked("和平饭店怎么走");

		// Both questions lead to catering cards whose call button starts an ACTION_CALL intent.
		for (String q : new String[] { "餐厅", "订座" }) {
			View food = ask(q, 3);
			View row = ((ViewGroup) food.findViewById(R.id.catering_view)).getChildAt(0);
			row.findViewById(R.id.ib_call).performClick();
			Intent call = started();
			assertEquals(Intent.ACTION_CALL, call.getAction());
		}
		View food = ask("餐厅", 3);
		View shop = ((ViewGroup) food.findViewById(R.id.catering_view)).getChildAt(0);
		assertEquals("东来顺", text(shop, R.id.name_textview));
		// ShopPower 40: the fourth star is full, shown by its background with nothing drawn over it
		ImageView fourth = (ImageView) shop.findViewById(R.id.level_imageview3);
		assertNull(fourth.getDrawable());
		assertEquals(R.drawable.star_01, shadowOf(fourth.getBackground()).getCreatedFromResId());
		food.findViewById(R.id.more).performClick();
		assertAsked("更多餐厅");

		ask("图片", 3);
		// The entity is taken before the wait so its bitmap can be watched; the first lastRow
		// build comes before the wait and is discarded, and the clicked row is built after the
		// bitmap is set.
		DetailEntity picture = (DetailEntity) AlrobexHelper.getHelperInstance().getListAdapter()
				.getItem(AlrobexHelper.getHelperInstance().getListAdapter().getCount() - 1);
		lastRow();
		assertTrue(TestSupport.waitFor(() -> picture.getBitmap() != null));
		lastRow().findViewById(R.id.bg_image_iv).performClick();
		assertAsked("这是什么动物");

		View train = ask("火车票", 3);
		// Spaces are stripped so only the train number and type are compared.
		assertEquals("C2001(城际)", text(train, R.id.train_name).replace(" ", ""));
		train.findViewById(R.id.train_order_btn).performClick();
		// The order button dials a number rather than opening a page.
		assertEquals("tel:95105105", started().getDataString());

		View flight = ask("机票", 3);
		assertTrue(text(flight, R.id.air_name).startsWith("国航"));
		View tv = ask("电视节目", 3);
		// Page 0 and page 1 of the TV gallery each list their own first programme.
		DataGalleryPages programmes = new DataGalleryPages(tv, R.id.tvmao_gallery, R.id.channel_layout);
		assertEquals("新闻联播", text(programmes.row(0, 0), R.id.tvmao_program_textview));
		assertEquals("体育新闻", text(programmes.row(1, 0), R.id.tvmao_program_textview));
		// This card is only checked to build.
		assertNotNull(ask("奥运", 3));
	}

	@Test
	public void cardsWithShortTimesDecimalRatingsMissingDataOrNoImageStillShow() throws Exception {
		Path rules = Files.createTempFile("rules", ".txt");
		// Each rule is a "= question" line followed by the answer: a flight with short times,
		// restaurants with a decimal and an empty rating, and a weather card with no data but with
		// buttons.
		Files.writeString(rules, "= 短航班\n<type>2</type><content>航班</content>\n"
				+ "<plugin name=\"flight\"><arg>[{\"airlineName\":\"东航\",\"departTime\":\"08:00\",\"arriveTime\":\"10:10\"}]</arg></plugin>\n"
				+ "= 小数评分\n<type>2</type><content>餐厅</content>\n"
				+ "<plugin name=\"restaurant\"><arg>{\"data\":[{\"ShopName\":\"小馆\",\"ShopPower\":\"4.5\"},{\"ShopName\":\"面馆\",\"ShopPower\":\"\"}],\"action\":\"更多餐厅\"}</arg></plugin>\n"
				+ "= 空卡片\n<type>2</type><content>天气</content>\n<plugin name=\"weather\"></plugin>\n"
				+ "<buttons id=\"b\" type=\"1\"><button action=\"call\" caption=\"好\" params=\"好\">好</button></buttons>\n");
		VoiceServer other = new VoiceServer(0, "--rules", rules.toString()).start();
		try {
			// The app is pointed at the second server for these questions; the finally block stops
			// that server even when an assertion fails.
			TestSupport.pointAppAt(other.url());
			View flight = ask("短航班", 3);
			assertEquals("08:00", text(flight, R.id.air_departtime_textview));
			assertEquals("10:10", text(flight, R.id.air_arrivetime_textview));
			ViewGroup shops = (ViewGroup) ask("小数评分", 3).findViewById(R.id.catering_view);
			// A decimal rating and an empty one must both still build rows, so the second shop is
			// shown.
			assertEquals("面馆", text(shops.getChildAt(1), R.id.name_textview));
			// a card whose view can't be built still shows its buttons
			assertEquals("好", text(ask("空卡片", 3), R.id.view_button_1));
		} finally {
			other.stop();
		}
		// bytes that are no picture show the stand-by picture
		HandlerImageView image = new HandlerImageView(main);
		// Empty bytes cannot be decoded, yet a drawable must still appear.
		image.setBytesToImage(new byte[0], 1);
		assertTrue(TestSupport.waitFor(() -> image.getDrawable() != null));
	}

	@Test
	public void draftsAppsAndContactsCards() throws Exception {
		View sms = ask("给张三发短信", 3);
		assertEquals("张三", text(sms, R.id.plugin_sms_username));
		assertEquals("明天见", text(sms, R.id.plugin_sms_content));
		View remind = ask("提醒我开会", 3);
		assertEquals("开会", text(remind, R.id.remind_content));
		View editor = ask("写日记", 3);
		assertEquals("今天天气很好", text(editor, R.id.plugin_editor_content));

		View apps = ask("找应用", 3);
		// The newest chat row reports how many apps were found.
		assertEquals("找到1个应用", TestSupport.rows().get(TestSupport.rows().size() - 1));
		ViewGroup list = (ViewGroup) apps.findViewById(R.id.plugin_app_list_view);
		assertEquals("天气通", text(list.getChildAt(0), R.id.plugin_app_name));
		list.getChildAt(0).performClick();
		// Tapping an app asks to open it by its label followed by its package name.
		assertAsked("打开天气通com.example.weather");

		// 张三 has two numbers: the list shows, and a tapped row asks its filled template
		View contacts = ask("打给张三", 3);
		assertTrue(TestSupport.rows().contains("找到2个联系人"));
		((ViewGroup) contacts.findViewById(R.id.plugin_contacts_view)).getChildAt(0).performClick();
		// Only the prefix is checked, since the number follows the tapped row.
		assertTrue(TestSupport.waitFor(() -> server.lastQuestion().startsWith("打电话给张三")));
		// 李四 has one: its template is asked at once
		ask("打给李四", 2);
		// With a single number the filled template is asked without any tap.
		assertAsked("打电话给李四13900139000");
	}

	@Test
	public void answerButtonsActAndTypeZeroHidesThem() {
		View choice = ask("选择一下", 2);
		View buttons = choice.findViewById(R.id.button_layout_3);
		assertEquals("知道了", text(buttons, R.id.view_button_1));
		// The second button asks its action text, which then shows as the newest chat row.
		buttons.findViewById(R.id.view_button_2).performClick();
		assertAsked("继续聊");
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().get(TestSupport.rows().size() - 1).equals("继续聊")));
		assertTrue(AlrobexHelper.getHelperInstance().getListAdapter().getCount() > 0);
		View again = ask("选择一下", 2);
		again.findViewById(R.id.button_layout_3).findViewById(R.id.view_button_3).performClick();
		assertAsked("不聊了");
		assertTrue(TestSupport.waitFor(() -> TestSupport.rows().get(TestSupport.rows().size() - 1).equals("不聊了")));
		// type "0": a rebuilt row has no buttons any more
		int row = AlrobexHelper.getHelperInstance().getListAdapter().getCount() - 2;
		View rebuilt = AlrobexHelper.getHelperInstance().getListAdapter().getView(row, null, new LinearLayout(main));
		assertEquals(null, rebuilt.findViewById(R.id.view_button_1));
	}

	@Test
	public void musicAndStoriesPlayInTheMusicWindow() throws Exception {
		// Bound through TestSupport so the test sees the same player the screen drives.
		MediaService service = TestSupport.bindMediaService().get();
		String song = server.url() + "/audio/song.mp3";
		// The shadow player can only prepare the song URL once info for it is registered: 120000
		// ms long, no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(120000, 0));
		ask("听歌", 2);
		assertTrue(TestSupport.waitFor(() -> service.player.isPlaying()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.music_window_max).getVisibility());
		assertEquals("小星星", ((TextView) main.findViewById(R.id.music_name_tv)).getText().toString());
		// The static flag is set while the music window is on.
		assertTrue(SystemManagerStatic.musiconState);
		// the microphone pauses the music
		main.findViewById(R.id.main_input_mic_button).performClick();
		// Opening the microphone input and pressing the microphone pauses playback;
		// stopRecodeAndNoAction then ends the recording without sending anything.
		main.findViewById(R.id.main_mic_button).performClick();
		assertFalse(service.player.isPlaying());
		AlrobexHelper.getHelperInstance().stopRecodeAndNoAction();
		// The play/pause button toggles, so two taps resume and then pause again.
		main.findViewById(R.id.music_playorpause_imagebutton).performClick();
		assertTrue(service.player.isPlaying());
		main.findViewById(R.id.music_playorpause_imagebutton).performClick();
		assertFalse(service.player.isPlaying());
		main.findViewById(R.id.music_mini_imagebutton).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.music_window_mini).getVisibility());

		String story = server.url() + "/audio/story2.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(story), new ShadowMediaPlayer.MediaInfo(60000, 0));
		View stories = ask("讲故事", 3);
		// Page 0, row 1 of the story gallery is the second story.
		View second = new DataGalleryPages(stories, R.id.xmly_gallery, R.id.xmly_layout).row(0, 1);
		assertEquals("三只小猪", text(second, R.id.xmly_program_textview));
		second.performClick();
		assertTrue(TestSupport.waitFor(() -> service.player.isPlaying()));
		assertEquals("三只小猪", ((TextView) main.findViewById(R.id.music_name_tv)).getText().toString());
		// Closing the window clears the static flag.
		main.findViewById(R.id.music_close_imagebutton).performClick();
		assertFalse(SystemManagerStatic.musiconState);
		// music asked for again counts as playing again
		ask("听歌", 2);
		// A new music answer restarts playback and sets the flag again.
		assertTrue(TestSupport.waitFor(() -> service.player.isPlaying()));
		assertTrue(SystemManagerStatic.musiconState);
	}
}
