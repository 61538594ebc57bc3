/*
 * Lists the stories of one menu category and opens a Story screen when one is tapped; for menu id
 * 10011 it lists up to 100 stories with Flag 0 instead. onCreate takes the menu id and title from
 * the intent extras. getDataFromDB then fills parallel lists from ListStories and reads the saved
 * scroll position from Menu, and CreateListViewNext turns those lists into Recipe rows and an
 * adapter. The first visible row is written to Menu.Position on pause and before each tap, and a
 * return from Story reloads the lists so changed flags show.
 */
package test.mythology;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class ListStories extends BasicClass{
	private int idMenu, position, idStoryChecked;
	private View selectedItem; 
	ListView listView;
	ArrayList<Recipe> arrayList;
	/**
	 * These lists are parallel by row index. storiesTime stays empty when the fallback query
	 * without ReadTime was used.
	 */
	private ArrayList<Integer> storiesId, storiesTime,  storiesFlag;
	private ArrayList<String> storiesName, storiesImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_stories);
		
		initialize();

		Bundle extras = getIntent().getExtras();
		idMenu = extras.getInt("idOfMenu");
		getSupportActionBar().setTitle(getIntent().getExtras().getString("Title"));
		
		AddMenuItems(navigationView, 2, idMenu);
		
		getDataFromDB();
		CreateListViewNext();
	}

	private void CreateListViewNext() {
		listView = findViewById(R.id.userList);
		arrayList = new ArrayList<Recipe>();

		// Whether rows have images or a read time is decided from the first row only and applied
		// to all rows. For example, a null Img in row 0 hides images for every row.
		boolean isImage = storiesImg.size() > 0 && storiesImg.get(0) != null && storiesImg.get(0).length() > 0;
		boolean isTime = storiesTime.size() > 0 && storiesTime.get(0) != null && storiesTime.get(0).toString().length() > 0;
		
		for (int i = 0; i < storiesId.size(); i++)  {
			if(isTime)
				arrayList.add(new Recipe(isImage ? storiesImg.get(i) : null, storiesName.get(i), storiesFlag.get(i), storiesTime.get(i)));
			else
				arrayList.add(new Recipe(isImage ? storiesImg.get(i) : null, storiesName.get(i), storiesFlag.get(i)));
		}
		
		// An image takes precedence. Without images, a read time selects
		// list_item_no_img_with_time, and otherwise list_item_no_img is used.
		int res = isImage ? R.layout.list_item : isTime ? R.layout.list_item_no_img_with_time : R.layout.list_item_no_img;
		Context context = getApplicationContext();
		CustomListAdapter adapter = new CustomListAdapter(context, res, arrayList, isImage, false, isTime);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				selectedItem = view;
				// Saving the scroll position before leaving lets the reload on return restore it.
				UpdatePosition();

				Intent intent = new Intent(ListStories.this, Story.class);
				idStoryChecked = storiesId.get(position);
				intent.putExtra("idOfStory", idStoryChecked)
				.putExtra("nameOfStory", storiesName.get(position));
				
				// 10011 is a special list, not a regular category
				if(idMenu != 10011)
					intent.putExtra("numOfStory", position)
					.putExtra("countStories", storiesName.size())
					.putExtra("idOfMenu", idMenu);
				
				// The request code 1 is not checked in onActivityResult; the reload there happens
				// because selectedItem is now set.
				startActivityForResult(intent, 1);
			}
		});
		
		// This restores the index read from Menu.Position in getDataFromDB.
		listView.setSelection(position);
	}
	
	@Override
	public void onPause() {
		UpdatePosition();
		super.onPause();
	}
	
	void UpdatePosition(){
    	// This stores the index of the top visible row. For example, if row 7 is at the top,
    	// Menu.Position becomes 7 for this idMenu.
    	position = listView.getFirstVisiblePosition();
    	mDb.execSQL("UPDATE Menu SET Position = " + position + " WHERE Id = " + idMenu + ";");
    }
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both branches reload the same way; request code 10 reloads even when no item was tapped.
		if(requestCode == 10){
			getDataFromDB();
			CreateListViewNext();
		}
		else if(selectedItem != null){
			getDataFromDB();
			CreateListViewNext();
		}
	}

	@Override
	public void onResume(){
		Other.CloseDSpinner();
		Other.currentIdActivity = 2;
		
		super.onResume();
		other.tryRateApp();
	}
	
	void getDataFromDB(){
		storiesId = new ArrayList<Integer>();
		storiesName = new ArrayList<String>();
		storiesFlag = new ArrayList<Integer>();
		storiesImg = new ArrayList<String>();
		storiesTime = new ArrayList<Integer>();
		
		String selectQuery = " WHERE ";
		// For idMenu 5 this builds " WHERE MenuId = 5;". For 10011 it builds " WHERE Flag = 0
		// ORDER BY _id LIMIT 100;".
		selectQuery += idMenu != 10011 ? "MenuId = " + idMenu : "Flag = 0 ORDER BY _id LIMIT 100";
		selectQuery += ";";

		Cursor cursor;
		
		// Older databases have no ReadTime column
		try {
			cursor = mDb.rawQuery("SELECT _id, Name, Flag, Img, ReadTime FROM ListStories" + selectQuery, null);
		} catch (Exception e) {
			cursor = mDb.rawQuery("SELECT _id, Name, Flag, Img FROM ListStories" + selectQuery, null);
		}
		
		if (cursor.moveToFirst()){
			do{
				storiesId.add(cursor.getInt(0));
				storiesName.add(cursor.getString(1));
				storiesFlag.add(cursor.getInt(2));
				storiesImg.add(cursor.getString(3));
				
				// The column count is 5 only when the first query, which includes ReadTime,
				// succeeded.
				if(cursor.getColumnCount() == 5)
					storiesTime.add(cursor.getInt(4));
			}while (cursor.moveToNext());
		}
		 
		cursor.close();	
			
		cursor = mDb.rawQuery("SELECT * FROM Menu WHERE Id = " + idMenu + ";", null);
		if (cursor.moveToFirst()){
			// Position is read as column 3 of SELECT *, so this depends on the column order of the
			// Menu table.
			position = cursor.getInt(3);
		}
		
		cursor.close();		
	}
}
