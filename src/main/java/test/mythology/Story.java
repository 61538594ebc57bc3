/*
 * Shows one story from the ListStories table and lets the reader step through the stories of its
 * category. onCreate reads the story, its offset in the list, the list's size and the category
 * from the intent extras, then shows the first story. Each Previous or Next tap saves the scroll
 * of the shown story, moves numStory by one and loads the row at that offset. ShowStory sets
 * idStory, which UpdatePosition reads, so the save has to run before ShowStory replaces it.
 */
package test.mythology;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import net.sqlcipher.Cursor;

/**
 * Reads one story: shows its name and text, marks it read, keeps its scroll in
 * ListStories.Position, and steps to the neighbouring stories of its category.
 */
public class Story extends BasicClass {
	private int idStory, numStory, countStories, idMenu;
	private ScrollView scrollView;
	private Button previous, next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story);

		// initialize opens mDb, which ShowStory, the step listener and UpdatePosition all use.
		initialize();

		Bundle extras = getIntent().getExtras();
		// The special list gives no numOfStory: -1 leaves Previous and Next disabled.
		numStory = extras.getInt("numOfStory", -1);
		countStories = extras.getInt("countStories");
		idMenu = extras.getInt("idOfMenu");
		scrollView = findViewById(R.id.story_scroll);
		previous = findViewById(R.id.previous);
		next = findViewById(R.id.next);

		View.OnClickListener step = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The scroll is saved while idStory still names the story on screen; after
				// ShowStory it names the next one.
				UpdatePosition();
				// numStory is the 0-based offset within the category: from 1, Next makes it 2, and
				// the query skips two rows and reads the third.
				numStory += view == next ? 1 : -1;
				// The list's order: the stories of the category as ListStories queries them.
				Cursor cursor = mDb.rawQuery("SELECT _id, Name FROM ListStories WHERE MenuId = ? LIMIT 1 OFFSET ?;",
						new String[] { String.valueOf(idMenu), String.valueOf(numStory) });
				if (cursor.moveToFirst())
					ShowStory(cursor.getInt(0), cursor.getString(1));
				cursor.close();
			}
		};
		previous.setOnClickListener(step);
		next.setOnClickListener(step);

		ShowStory(extras.getInt("idOfStory"), extras.getString("nameOfStory"));
	}

	private void ShowStory(int id, String name) {
		idStory = id;
		getSupportActionBar().setTitle(name);
		Cursor cursor = mDb.rawQuery("SELECT Text, Position FROM ListStories WHERE _id = ?;", new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			((TextView) findViewById(R.id.story_text)).setText(cursor.getString(0));
			final int position = cursor.getInt(1);
			// Posting waits until the new text is laid out, because a scroll made at once could
			// stop short at the old content's height.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, position);
				}
			});
		}
		cursor.close();
		// Each story shown is marked read, whether it was opened from a list or reached by
		// stepping.
		mDb.execSQL("UPDATE ListStories SET Flag = 1 WHERE _id = ?;", new Object[] { id });
		// With countStories 3, offset 0 disables Previous and offset 2 disables Next; offset -1
		// disables both.
		previous.setEnabled(numStory > 0);
		next.setEnabled(numStory >= 0 && numStory < countStories - 1);
	}

	@Override
	public void onPause() {
		// Saving on pause lets ShowStory scroll back to this spot when the story is opened again.
		UpdatePosition();
		super.onPause();
	}

	void UpdatePosition() {
		mDb.execSQL("UPDATE ListStories SET Position = ? WHERE _id = ?;", new Object[] { scrollView.getScrollY(), idStory });
	}
}
