/*
 * Shows ten background choices, each a country name with a small preview image. Tapping a row
 * opens a confirmation dialog, and confirming stores the row index in Cache.background and in
 * MyDataStorage under KEY_BACKGROUND before opening MainHome. Main later reads that saved index
 * back to pick a full background from backgroundFulls, and the ten rows here match the 0 to 9
 * range Main accepts.
 */
package com.torsavia.siemsi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torsavia.siemsi.component.ChildActivity;
import com.torsavia.siemsi.component.Resource;
import com.torsavia.siemsi.org.Cache;
import com.torsavia.siemsi.org.MyDataStorage;
import com.torsavia.siemsi.org.Shared;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Background extends ChildActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w("siemsi horoscope","Background Activity");
		super.onCreate(savedInstanceState);
		super.Initialize(R.layout.background);

		TextView textTitle = (TextView) findViewById(R.id.title);
		ListView listView = (ListView) findViewById(R.id.listView1);
		Resource src = Shared.getResource();

		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

		// The bound of ten requires countries and backgroundLows to hold at least ten entries
		// each; row i pairs countries[i] with backgroundLows[i].
		for(int i=0;i<10;i++){
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("txt", src.countries[i]);
			// The drawable id is stored as a decimal string because SimpleAdapter binds a string
			// to an ImageView by parsing it as a resource id.
			hm.put("flag", Integer.toString(src.backgroundLows[i]) );
			aList.add(hm);
		}

		// Keys in from map by position to the view ids passed below, so flag fills R.id.flag and
		// txt fills R.id.txt.
		String[] from = {"flag","txt"};

		textTitle.setText( src.OptionText);

		SimpleAdapter adapter = new SimpleAdapter(this.getBaseContext(), aList,
				R.layout.listbackground,from,new int[]{R.id.flag,R.id.txt});
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(false);
		listView.setCacheColorHint(Color.BLACK);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With a SimpleAdapter the item id equals the row position, so tapping the third
				// row gives 2, which becomes the saved background index.
				final long result = id;
				final Dialog dialog = new Dialog(Background.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog);
				TextView textData = (TextView)dialog.findViewById(R.id.textData);
				final ImageView buttonOK = (ImageView)dialog.findViewById(R.id.buttonOK);
				final ImageView butno = (ImageView)dialog.findViewById(R.id.butno);
				Resource src = Shared.getResource();
				textData.setText(src.confirmChangeBackgroundText);
				buttonOK.setBackgroundResource(src.OKButtonId);
				buttonOK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						Cache.background = (int) result;
						// Persisting the index lets Main restore this choice when it is next
						// created, and finishing removes this screen from the back stack.
						MyDataStorage.setIntData(getBaseContext(), MyDataStorage.KEY_BACKGROUND, Cache.background);
						Intent intent = new Intent(Background.this, MainHome.class);
						startActivity(intent);
						finish();
					}
				});
				dialog.show();
				butno.setBackgroundResource(src.NoButtonId);
				butno.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Declining only closes the dialog and leaves the saved background
						// unchanged.
						dialog.cancel();

					}
				});
				dialog.show();
			}
		});
	}

	@Override
	public void onStart() {
		super.GAsendView("Home");
	}

}
