/*
 * Start screen that lists every menu category with its image, a "flagged / total" story count and,
 * for categories with ads, an ads marker. onCreate initializes the ad SDK, takes the menu id, name
 * and ads lists from Other, and reads the images and the saved scroll position from the database.
 * CreateListView then builds one map per category for a SimpleAdapter. A tap on a category without
 * ads starts ListStories directly. For a category with ads, the tap stores the intent in
 * Other.intent_basic and calls ShowDialogOpenCategory or OpenCategory instead. The scroll position
 * is saved to Settings.Position on pause, and on return only the tapped row's count is recomputed.
 */
package test.mythology;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.appodeal.ads.Appodeal;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BasicClass {
	
	ListView listView;
	ArrayList<HashMap<String, Object>> myList;
	Intent intent;
	int selected_index;
	private View selectedItem;
	private ArrayList<Integer> menuId;
	private ArrayList<String> menuName;
	private ArrayList<String> menuImg;
	private ArrayList<Integer> menuAds;
	private int idMenuChecked;
	private int position;
	boolean isCanShow;
	
	private static final String IMAGE = "image";
	private static final String TITLE = "title";
	private static final String COUNT = "count";
	private static final String ADS = "ads";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		AppodealInit();
		initialize();
		
		// These lists are taken from Other, not built here. CreateListView pairs index i of
		// menuImg, which getDataFromDB fills from Menu, with index i of menuId.
		menuId = Other.menuId;
		menuName = Other.menuName;
		menuAds = Other.menuAds;
		menuImg = new ArrayList<String>();
	
		AddMenuItems(navigationView, 1, -1);
		getSupportActionBar().setTitle(getString(R.string.app_name));		

		getDataFromDB();
		CreateListView();
	}
	
	private void AppodealInit() {
		String appKey = getString(R.string.app_key);
		Appodeal.muteVideosIfCallsMuted(true);
		Appodeal.initialize(this, appKey, 135, true);
	}
	
	@Override
	public void onPause() {
		UpdatePosition();
		super.onPause();
	}
	
	void UpdatePosition(){
    	position = listView.getFirstVisiblePosition();
    	// There is no WHERE clause, so every Settings row stores this position.
    	mDb.execSQL("UPDATE Settings SET Position = " + position + ";");
    }

	@Override
	public void onResume(){
		Other.CloseDSpinner();
		Other.currentIdActivity = 1;
		
		super.onResume();
	}

	private void CreateListView() {
		listView = findViewById(R.id.userList);
		myList = new ArrayList<HashMap<String, Object>>();
		menuAds= Other.menuAds;
		
		// The first image decides for all rows, and menuImg.get(0) requires at least one Menu row.
		boolean isImage = menuImg.get(0) != null && menuImg.get(0).length() > 0;
		for (int i = 0; i < menuId.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			if(isImage)
				map.put(IMAGE, getResources().getIdentifier(menuImg.get(i), "drawable", getPackageName()));
			else
				map.put(IMAGE, R.drawable.img_default);
			
			map.put(TITLE, menuName.get(i));
			map.put(COUNT, getCountAllStories(menuId.get(i)));
			
			// The ADS key is added only for positive values, so rows without it leave image_ads
			// unset.
			if(menuAds.get(i) > 0)
				map.put(ADS, R.drawable.ads_512);
			
			myList.add(map);
		}

		SimpleAdapter simpleAdapter =
				new SimpleAdapter(this, myList, R.layout.list_main,
						new String[] { IMAGE, TITLE, COUNT },
						new int[] { R.id.imageview_image, R.id.textview_title, R.id.textview_count }
						);
		
		SimpleAdapter simpleAdapterWithAds = simpleAdapter;
		
		// The ads layout is chosen only when some entry equals 1; otherwise the plain adapter,
		// which has no image_ads view, is used.
		if(menuAds.contains(1))
			simpleAdapterWithAds = new SimpleAdapter(this, myList, R.layout.list_main_ads,
					new String[] { IMAGE, TITLE, COUNT, ADS },
					new int[] { R.id.imageview_image, R.id.textview_title, R.id.textview_count, R.id.image_ads });
		
		listView.setAdapter(simpleAdapterWithAds);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View selected_item_basic, int position, long id) {
				
				MainActivity.this.selected_item_basic = selected_item_basic;
				MainActivity.this.selectedItem = selected_item_basic;
				
				selected_index = position;
				
				intent = new Intent(MainActivity.this, ListStories.class);
				idMenuChecked = menuId.get(position);
				intent.putExtra("idOfMenu", idMenuChecked)
				.putExtra("Title", menuName.get(position))
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Other.intent_basic = intent;

				// isCanShow is cleared for categories with ads, so the direct start below is
				// skipped. An exception raised before it is cleared leaves it true, and the
				// category then opens normally.
				isCanShow = true;
				try {
					if(menuAds.get(position) > 0) {			
						isCanShow = false;
						
						// 128: rewarded video ad type
						if(Appodeal.isLoaded(128) && Appodeal.canShow(128)){
							ShowDialogOpenCategory();
						}		
						else{
							OpenCategory(true, false, -1);
						}
					}
				} catch (Exception e) {}
				
				if(isCanShow) {
					other.ShowDSpinner();
					// Request code 0 reaches the else branch of onActivityResult, because
					// selectedItem was just set.
					startActivityForResult(intent, 0);
				}		
			}
		});
		
		listView.setSelection(position);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Code 10 rebuilds the whole list. Any other return after a tap recomputes only the tapped
		// row's count, and notifyDataSetChanged redraws it in place.
		if(requestCode == 10){
			CreateListView();
		}
		else if(selectedItem != null){
			myList.get(selected_index).put(COUNT, getCountAllStories(menuId.get(selected_index)));
			((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	private void getDataFromDB(){
		Cursor cursor = mDb.rawQuery("SELECT Img FROM Menu;", null);
		 
		if (cursor.moveToFirst()){
			do{
				menuImg.add(cursor.getString(0));
			}while (cursor.moveToNext());
		}
		 
		cursor.close();
		
		// Only the first Settings row is read. position keeps its previous value when the table is
		// empty.
		cursor = mDb.rawQuery("SELECT Position FROM Settings;", null);
		
		if (cursor.moveToFirst()){
			position = cursor.getInt(0);
		}
		
		cursor.close();	
	}
	
	/**
	 * Returns "flagged / total" for menu idMenu. For example, 3 flagged out of 20 gives "3 / 20". COUNT
	 * always yields one row, so the empty default is not returned.
	 */
	private String getCountAllStories(int idMenu) {
		// The subquery is column 1, so the first number in the result is the count of rows with a
		// nonzero Flag. Both counts filter on the same MenuID.
		Cursor cursor = mDb.rawQuery("SELECT COUNT (_id), (SELECT COUNT(Flag) FROM ListStories WHERE Flag != 0 AND MenuID = " + idMenu + " )\n" +
		                             "FROM ListStories\n" +
		                             "WHERE MenuID = " + idMenu + ";", null);
		String result="";
		if (cursor.moveToFirst()) {
			result = cursor.getInt(1) + " / ";
			result += cursor.getInt(0);
		}
		
		cursor.close();
		return result;
	}
}
