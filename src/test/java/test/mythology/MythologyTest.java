/*
 * Robolectric tests that drive the app's activities against world.db and check what the screens
 * show and what the database keeps. The helpers build activities, read one SQL value, render a
 * list row through its adapter and tap rows. A tap returns the next intent the activity started,
 * and a test passes that intent to open to build the next screen.
 */
package test.mythology;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MythologyTest {

	/**
	 * Appodeal's loaded mask and Other's spinner are static, so without this reset one test's
	 * state would carry into the next test.
	 */
	@After
	public void reset() {
		Appodeal.setLoadedForTest(0);
		Other.CloseDSpinner();
	}

	/**
	 * The value is column 0 of the first row; checks of several values join them into one string
	 * with || in SQL.
	 */
	private static String value(SQLiteDatabase db, String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}

	/**
	 * setup creates, starts and resumes the activity, so initialize has already filled the menu
	 * and the list.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * A null convertView makes the adapter inflate a fresh row, so each call shows the adapter's
	 * current data.
	 */
	private static View row(Activity activity, int index) {
		ListView list = activity.findViewById(R.id.userList);
		return list.getAdapter().getView(index, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * A row shows a picture only when its ImageView has a drawable; setImageResource(0) leaves it
	 * without one.
	 */
	private static boolean shows(View row, int id) {
		return ((ImageView) row.findViewById(id)).getDrawable() != null;
	}

	/** Taps a row and returns the intent that the tap started. */
	private static Intent tap(Activity activity, int index) {
		((ListView) activity.findViewById(R.id.userList)).performItemClick(row(activity, index), index, index);
		// The result is null when the tap started nothing, as when the video dialog opens instead.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startScreenShowsMenuRowsOfWorldDbAndKeepsScrollRow() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Together with the 4 Menu rows of world.db this makes 24 rows, as asserted below, enough
		// for first visible row 12 to be reachable.
		for (int i = 0; i < 20; i++)
			db.execSQL("INSERT INTO Menu VALUES (?, ?, 'img_norse', 0, 0);", new Object[] { 20000 + i, "Extra " + i });
		// Story 2 is Pandora in the Greek category, so the Greek count reads 1 / 3.
		db.execSQL("UPDATE ListStories SET Flag = 1 WHERE _id = 2;");
		db.execSQL("UPDATE Settings SET Position = 12;");

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Idling the main looper runs posted work before the checks.
		shadowOf(getMainLooper()).idle();
		MainActivity main = controller.get();
		ListView list = main.findViewById(R.id.userList);
		assertEquals("Mythology", main.getSupportActionBar().getTitle());
		assertEquals(24, list.getCount());
		View greek = row(main, 0);
		assertEquals("Greek myths 1 / 3", text(greek, R.id.textview_title) + " " + text(greek, R.id.textview_count));
		assertTrue(shows(greek, R.id.imageview_image) && !shows(greek, R.id.image_ads));
		assertTrue(shows(row(main, 2), R.id.image_ads));
		assertEquals("Extra 19", text(row(main, 23), R.id.textview_title));
		assertEquals(12, list.getFirstVisiblePosition());

		list.setSelection(5);
		shadowOf(getMainLooper()).idle();
		// Pausing writes the first visible row, now 5, to Settings.Position.
		controller.pause();
		assertEquals("5", value(db, "SELECT Position FROM Settings;"));
	}

	@Test
	public void tapOnCategoryOpensItsStories() {
		MainActivity main = start();
		Intent intent = tap(main, 0);
		// OpenCategory shows the spinner before it starts ListStories.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());

		ListStories greek = open(ListStories.class, intent);
		// Building ListStories closes the spinner, which Other keeps in a static field.
		assertFalse(spinner.isShowing());
		assertEquals("Greek myths", greek.getSupportActionBar().getTitle());
		assertEquals(3, ((ListView) greek.findViewById(R.id.userList)).getCount());
		View row = row(greek, 0);
		assertEquals("Prometheus 5 min", text(row, R.id.textview_title) + " " + text(row, R.id.textview_count));
		assertTrue(shows(row, R.id.imageview_image));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.image_read).getVisibility());

		// Row 1 is the Norse category, whose row layout has no picture view.
		View norse = row(open(ListStories.class, tap(main, 1)), 0);
		assertEquals("Thor", text(norse, R.id.textview_title));
		assertNull(norse.findViewById(R.id.imageview_image));
	}

	@Test
	public void storyOpensMarksReadAndStepsThroughItsCategory() {
		MainActivity main = start();
		ListStories greek = open(ListStories.class, tap(main, 0));
		// Greek's stories run Prometheus, Pandora, Orpheus, so this opens Pandora at offset 1.
		Intent intent = tap(greek, 1);
		Story story = open(Story.class, intent);
		assertEquals("Pandora", story.getSupportActionBar().getTitle());
		assertEquals("Placeholder text of the story Pandora.", text(story.getWindow().getDecorView(), R.id.story_text));
		assertEquals("1", value(story.mDb, "SELECT Flag FROM ListStories WHERE _id = 2;"));
		// Next moves to offset 2, the last of 3, so Next turns disabled.
		story.findViewById(R.id.next).performClick();
		assertEquals("Orpheus", story.getSupportActionBar().getTitle());
		assertFalse(story.findViewById(R.id.next).isEnabled());
		story.findViewById(R.id.previous).performClick();
		story.findViewById(R.id.previous).performClick();
		assertEquals("Prometheus", story.getSupportActionBar().getTitle());
		assertFalse(story.findViewById(R.id.previous).isEnabled());

		// Handing back the Story intent as a result makes each list reload: Prometheus, Pandora
		// and Orpheus were all shown, so the count becomes 3 / 3.
		shadowOf(greek).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, row(greek, 1).findViewById(R.id.image_read).getVisibility());
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("3 / 3", text(row(main, 0), R.id.textview_count));
	}

	@Test
	public void specialListHoldsUnreadStoriesWithoutSteps() {
		// Row 3 of the start screen is the special list of unread stories.
		ListStories unread = open(ListStories.class, tap(start(), 3));
		Intent intent = tap(unread, 0);
		// Without numOfStory, Story keeps -1 and disables both steps.
		assertFalse(intent.hasExtra("numOfStory"));
		Story story = open(Story.class, intent);
		assertFalse(story.findViewById(R.id.previous).isEnabled() || story.findViewById(R.id.next).isEnabled());
		shadowOf(unread).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(6, ((ListView) unread.findViewById(R.id.userList)).getCount());
		assertEquals("Pandora", text(row(unread, 0), R.id.textview_title));
	}

	@Test
	public void adCategoryOpensAsItIsWhenNoVideoCanShow() {
		MainActivity main = start();
		// Category 3 is ad-marked, but with no video loaded the tap opens it at once and Ads stays
		// 1.
		assertEquals(3, tap(main, 2).getIntExtra("idOfMenu", -1));
		assertEquals("1", value(main.mDb, "SELECT Ads FROM Menu WHERE Id = 3;"));
	}

	@Test
	public void adCategoryOpensForGoodAfterTheVideo() {
		// 128 is the rewarded-video type that BasicClass checks; with it set, the stub's isLoaded,
		// canShow and show answer true.
		Appodeal.setLoadedForTest(128);
		MainActivity main = start();
		assertNull(tap(main, 2));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// OK showed the video, so OpenCategory cleared Ads for id 3 and started the category.
		assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("idOfMenu", -1));
		// A new start screen reads Ads 0 from the database, so the mark is gone for good.
		assertFalse(shows(row(start(), 2), R.id.image_ads));
	}

	@Test
	public void drawerListsScreensChecksTheCurrentOneAndOpensAPick() {
		MainActivity main = start();
		Menu menu = main.navigationView.getMenu();
		// The start-screen item plus the 4 Menu rows.
		assertEquals(5, menu.size());
		assertTrue(menu.findItem(0).isChecked());

		ListStories norse = open(ListStories.class, tap(main, 1));
		menu = norse.navigationView.getMenu();
		// Norse has Menu id 2, so its drawer checks item 2 and not the start item 0.
		assertTrue(menu.findItem(2).isChecked() && !menu.findItem(0).isChecked());
		menu.performIdentifierAction(1, 0);
		assertEquals("Greek myths", shadowOf(norse).getNextStartedActivity().getStringExtra("Title"));
		// Item 0 matches no Menu id, so indexOf gives -1 and MainActivity starts.
		menu.performIdentifierAction(0, 0);
		assertEquals(MainActivity.class.getName(), shadowOf(norse).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ratePromptAsksOncePerDayAndHighRatingOpensStore() {
		MainActivity main = start();
		ListStories greek = open(ListStories.class, tap(main, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Opening ListStories brought up the rate prompt, which stored today's date in LastShow.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), value(greek.mDb, "SELECT LastShow FROM Settings;"));
		dialog.dismiss();
		open(ListStories.class, tap(main, 1));
		// On the same day no new prompt appears, so the latest dialog is still the dismissed one.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Clearing LastShow lets the prompt show again today.
		greek.mDb.execSQL("UPDATE Settings SET LastShow = '';");
		ListStories norse = open(ListStories.class, tap(main, 1));
		dialog = ShadowDialog.getLatestDialog();
		((RatingBar) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setRating(5);
		assertFalse(dialog.isShowing());
		assertEquals("0 5", value(norse.mDb, "SELECT NeedRate || ' ' || Stars FROM Settings;"));
		Intent store = shadowOf(norse).getNextStartedActivity();
		// The store link carries the app's package name, test.mythology.
		assertEquals(Intent.ACTION_VIEW + " market://details?id=test.mythology", store.getAction() + " " + store.getDataString());
	}

	@Test
	public void olderWorldDbIsReplacedKeepingReaderData() {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("UPDATE ListStories SET Flag = 1, Position = 40 WHERE _id = 2;");
		db.execSQL("UPDATE Menu SET Position = 1 WHERE Id = 2;");
		db.execSQL("UPDATE Menu SET Ads = 0, Name = 'Old name' WHERE Id = 3;");
		db.execSQL("UPDATE Settings SET NeedRate = 0, Stars = 4;");
		// A user_version of 5 makes the helper treat the file as older and call onUpgrade on the
		// next open.
		db.execSQL("PRAGMA user_version = 5;");
		helper.close();

		MainActivity main = start();
		View egypt = row(main, 2);
		assertEquals("Egyptian myths", text(egypt, R.id.textview_title));
		assertFalse(shows(egypt, R.id.image_ads));
		assertEquals("1 / 3", text(row(main, 0), R.id.textview_count));
		// The Menu name and Ads come from the new file, while reading position, read flag, Menu
		// position, NeedRate and Stars survive, and the file version becomes 6.
		assertEquals("40 1 0 4 6", value(main.mDb, "SELECT (SELECT Position FROM ListStories WHERE _id = 2) || ' ' || (SELECT Position FROM Menu WHERE Id = 2)"
				+ " || ' ' || NeedRate || ' ' || Stars || ' ' || (SELECT user_version FROM pragma_user_version) FROM Settings;"));
	}
}
