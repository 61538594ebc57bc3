/*
 * When run as a program, runs this class's one test with JUnitCore, which prints the start screen
 * under Robolectric. Each failure's trace goes to standard error, and the exit code is 0 on
 * success and 1 otherwise.
 */
package test.mythology;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts MainActivity under Robolectric and prints the start screen,
 * the title and each row's title, count and ad mark.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void printStartScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(activity.getSupportActionBar().getTitle());
		ListView list = activity.findViewById(R.id.userList);
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView inflates every row, so rows below the visible part of the list
			// are printed as well.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.textview_title)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.textview_count)).getText()
					+ (((ImageView) row.findViewById(R.id.image_ads)).getDrawable() != null ? " | ad" : ""));
		}
	}
}
