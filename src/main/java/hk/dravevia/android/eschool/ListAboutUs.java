/*
 * Lists a fixed set of About Us labels with an icon on each row. Tapping a row opens AboutUs with
 * the row's zero-based position under "ListItemNo", so the order of the labels decides which page
 * each row leads to.
 */
package hk.dravevia.android.eschool;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ListAboutUs extends ListActivity {
	/**
	 * The array order is what AboutUs relies on: index 0 is the first row and is sent as position
	 * 0.
	 */
	static final String[] aboutUsItems = new String[] { 
		"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c7\u00b9\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd",
		"\u00ef\u00bf\u00bd\u00c7\u00ae\u00d5\u00a8\u00cf\u00a9R",
		"\u00ef\u00bf\u00bd\u00c7\u00ae\u00d5\u00a9v\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd",
		"\u00ef\u00bf\u00bd\u00c7\u00ae\u00d5\u00b3]\u00ef\u00bf\u00bdI\u00ef\u00bf\u00bd\u00ce\u00b8\u00ea\u00b7\u00bd",
		"\u00ef\u00bf\u00bd\u00d5\u00a8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdA\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd",		  
		"\u00ef\u00bf\u00bdH\u00ef\u00bf\u00bd\u00c7\u00a5\u00cd\u00ac\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00df\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d0\u00be\u00ef\u00bf\u00bd",
		"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c7\u00b2\u00ef\u00bf\u00bd"};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AboutUsAdapter adapter = new AboutUsAdapter(this, aboutUsItems);
		setListAdapter(adapter);
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), AboutUs.class);
		intent.putExtra("ListItemNo",position);
		startActivity(intent);
	}


	public class AboutUsAdapter extends ArrayAdapter {
		private final Context context;
		private final String[] labels;

		public AboutUsAdapter(Context context, String[] labels) {
			// The layout passed to the superclass does not shape these rows, because getView below
			// is overridden and inflates each row itself.
			super(context, R.layout.custom_list_template_about, labels);
			this.context = context;
			this.labels= labels;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call without reusing convertView. Passing parent with
			// false applies the parent's layout params without attaching the row.
			View rowView = inflater.inflate(R.layout.custom_list_template_about, parent, false);
			TextView labelView = rowView.findViewById(R.id.label);
			ImageView imageView = rowView.findViewById(R.id.icon);
			labelView.setText(labels[position]);

			String s = labels[position];
			// Prints each label to standard output whenever its row is drawn.
			System.out.println(s);

			// The label is matched against fixed strings to pick the icon. Every branch, the
			// fallback included, sets the same app_home drawable, so each row gets that icon
			// whatever its label.
			if (s.equals("\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c7\u00b9\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd")) {
				imageView.setImageResource(R.drawable.app_home);
			} else if (s.equals("\u00ef\u00bf\u00bd\u00cf\u00a9R")) {
				imageView.setImageResource(R.drawable.app_home);
			} else if (s.equals("\u00ef\u00bf\u00bdv\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd")) {
				imageView.setImageResource(R.drawable.app_home);
			} else if (s.equals("\u00ef\u00bf\u00bd\u00c7\u00ae\u00d5\u00b3]\u00ef\u00bf\u00bdI\u00ef\u00bf\u00bd\u00ce\u00b8\u00ea\u00b7\u00bd")) {
				imageView.setImageResource(R.drawable.app_home);
			} else if (s.equals("\u00ef\u00bf\u00bd\u00d5\u00a8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdA\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd")) {
				imageView.setImageResource(R.drawable.app_home);
			} else if (s.equals("\u00ef\u00bf\u00bdH\u00ef\u00bf\u00bd\u00c7\u00a5\u00cd\u00ac\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00df\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d0\u00be\u00ef\u00bf\u00bd")) {
				imageView.setImageResource(R.drawable.app_home);
			} else {
				imageView.setImageResource(R.drawable.app_home);
			}

			return rowView;
		}


	}


}
