package test.mythology;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.appodeal.ads.Appodeal;

import java.io.IOException;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base of the screens: opens world.db, fills Other's menu lists and the navigation drawer, and
 * opens categories, ad-marked ones after their video.
 */
public class BasicClass extends AppCompatActivity {
	SQLiteDatabase mDb;
	NavigationView navigationView;
	Other other;
	View selected_item_basic;

	void initialize() {
		other = new Other(this);
		navigationView = findViewById(R.id.nav_view);

		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		try {
			databaseHelper.updateDataBase();
		} catch (IOException e) {
			throw new Error(e);
		}
		mDb = databaseHelper.getWritableDatabase();

		Other.menuId.clear();
		Other.menuName.clear();
		Other.menuAds.clear();
		Cursor cursor = mDb.rawQuery("SELECT Id, Name, Ads FROM Menu;", null);
		while (cursor.moveToNext()) {
			Other.menuId.add(cursor.getInt(0));
			Other.menuName.add(cursor.getString(1));
			Other.menuAds.add(cursor.getInt(2));
		}
		cursor.close();
	}

	/**
	 * Fills the drawer: the start screen (item id 0), then each category by its Menu id. screen 1
	 * checks the start screen, screen 2 the category idMenu.
	 */
	void AddMenuItems(NavigationView navigationView, int screen, int idMenu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Menu menu = navigationView.getMenu();
		menu.clear();
		menu.add(0, 0, 0, R.string.start_screen);
		for (int i = 0; i < Other.menuId.size(); i++)
			menu.add(0, Other.menuId.get(i), 0, Other.menuName.get(i));
		menu.setGroupCheckable(0, true, true);
		menu.findItem(screen == 1 ? 0 : idMenu).setChecked(true);

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				((DrawerLayout) findViewById(R.id.drawer)).closeDrawers();
				int index = Other.menuId.indexOf(item.getItemId());
				if (index < 0) {
					startActivity(new Intent(BasicClass.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					return true;
				}
				Other.intent_basic = new Intent(BasicClass.this, ListStories.class)
						.putExtra("idOfMenu", item.getItemId())
						.putExtra("Title", Other.menuName.get(index))
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// 128: rewarded video ad type
				if (Other.menuAds.get(index) > 0 && Appodeal.isLoaded(128) && Appodeal.canShow(128))
					ShowDialogOpenCategory();
				else
					OpenCategory(true, false, -1);
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && navigationView != null) {
			((DrawerLayout) findViewById(R.id.drawer)).openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Offers the rewarded video; once it was shown, the category of Other.intent_basic opens for good. */
	void ShowDialogOpenCategory() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.watch_video)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Appodeal.show(BasicClass.this, 128))
							OpenCategory(true, true, Other.intent_basic.getIntExtra("idOfMenu", -1));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/** With unlock, category id loses its ad mark for good; with open, Other.intent_basic starts. */
	void OpenCategory(boolean open, boolean unlock, int id) {
		if (unlock) {
			mDb.execSQL("UPDATE Menu SET Ads = 0 WHERE Id = ?;", new Object[] { id });
			Other.menuAds.set(Other.menuId.indexOf(id), 0);
		}
		if (open) {
			other.ShowDSpinner();
			startActivityForResult(Other.intent_basic, 0);
		}
	}
}
