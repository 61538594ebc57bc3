package test.mythology;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;

/**
 * What the screens share: the Menu rows (in the order of "SELECT ... FROM Menu"), the intent of
 * the category being opened, the progress spinner shown while it opens, and the rate prompt.
 */
public class Other {
	static ArrayList<Integer> menuId = new ArrayList<Integer>();
	static ArrayList<String> menuName = new ArrayList<String>();
	static ArrayList<Integer> menuAds = new ArrayList<Integer>();
	static int currentIdActivity;
	static Intent intent_basic;
	private static ProgressDialog dSpinner;
	private final BasicClass activity;

	Other(BasicClass activity) {
		this.activity = activity;
	}

	// Hides a string from a reader. This build has no decoder: the string comes back as it is.
	static String GetStr(String s) {
		return s;
	}

	void ShowDSpinner() {
		CloseDSpinner();
		dSpinner = ProgressDialog.show(activity, null, null, true);
	}

	static void CloseDSpinner() {
		if (dSpinner != null)
			dSpinner.dismiss();
		dSpinner = null;
	}

	/**
	 * Asks for a rating at most once a day while Settings.NeedRate > 0. A rating is stored and
	 * ends the asking; 4 or 5 stars open the store page.
	 */
	void tryRateApp() {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		Cursor cursor = activity.mDb.rawQuery("SELECT NeedRate, LastShow FROM Settings;", null);
		boolean ask = cursor.moveToFirst() && cursor.getInt(0) > 0 && !today.equals(cursor.getString(1));
		cursor.close();
		if (!ask)
			return;
		activity.mDb.execSQL("UPDATE Settings SET LastShow = ?;", new Object[] { today });

		RatingBar ratingBar = new RatingBar(activity);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.rate_app).setView(ratingBar).show();
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				int stars = (int) rating;
				activity.mDb.execSQL("UPDATE Settings SET Stars = ?, NeedRate = 0;", new Object[] { stars });
				dialog.dismiss();
				if (stars >= 4)
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
			}
		});
	}
}
