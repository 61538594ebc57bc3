package test.mythology;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds story rows to the layout that ListStories picked: the picture when isImage, the name, the
 * read mark and, when isTime, the read time.
 */
public class CustomListAdapter extends ArrayAdapter<Recipe> {
	private final int layout;
	private final boolean isImage, isTime;

	// The fifth argument is always false here and changes nothing.
	public CustomListAdapter(Context context, int layout, ArrayList<Recipe> items, boolean isImage, boolean unused, boolean isTime) {
		super(context, layout, items);
		this.layout = layout;
		this.isImage = isImage;
		this.isTime = isTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		Recipe recipe = getItem(position);
		Context context = getContext();
		// In the special list only some stories have a picture.
		if (isImage)
			((ImageView) view.findViewById(R.id.imageview_image)).setImageResource(recipe.img == null ? 0 : context.getResources().getIdentifier(recipe.img, "drawable", context.getPackageName()));
		((TextView) view.findViewById(R.id.textview_title)).setText(recipe.name);
		view.findViewById(R.id.image_read).setVisibility(recipe.flag != 0 ? View.VISIBLE : View.INVISIBLE);
		if (isTime)
			((TextView) view.findViewById(R.id.textview_count)).setText(context.getString(R.string.minutes, recipe.time));
		return view;
	}
}
