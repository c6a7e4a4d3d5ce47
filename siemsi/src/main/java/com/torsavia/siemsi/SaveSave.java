/*
 * Shows the reading for the card number saved in MyDataStorage, filling the title, writer,
 * description and address from the shared Resource, or only the no-card text when no valid number
 * is saved. The home button and the back key both open MainHome and finish this screen.
 */
package com.torsavia.siemsi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavia.siemsi.component.ChildAdvertiseActivity;
import com.torsavia.siemsi.component.Resource;
import com.torsavia.siemsi.org.MyDataStorage;
import com.torsavia.siemsi.org.Shared;

public class SaveSave extends ChildAdvertiseActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final String DEBUG_TAG = "siemsi horoscope";
		Log.w(DEBUG_TAG, "SaveSave Activity");
		super.onCreate(savedInstanceState);
		// Initialize sets the layout and adds the banner, so the findViewById calls below must
		// come after it.
		super.Initialize(R.layout.saveseamsee);
		TextView cwriter = (TextView)findViewById(R.id.numbers);
		TextView cdesc = (TextView)findViewById(R.id.results);
		TextView ctitle =  (TextView)findViewById(R.id.txt);
		TextView caddress = (TextView)findViewById(R.id.txt2);
		ImageView btnhome = (ImageView)findViewById(R.id.btn_home);
		
		Resource src = Shared.getResource();
		
	
		// card number
		int card_number = MyDataStorage.getIntData(getBaseContext(), MyDataStorage.KEY_CARD, 0);
		// Saved numbers 1 to 28 are one-based, so 5 reads cards[4]; the default 0 or any other
		// value falls through to noCardText.
		if(card_number>=1 && card_number<=28){
			ctitle.setText(src.cards[card_number-1].getTitle());
			cwriter.setText(src.cardWriter);
			cdesc.setText(src.cards[card_number-1].getDesc());
			caddress.setText(src.writerAddress);
		}else{
			cdesc.setText(src.noCardText);
		}

		btnhome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent( getApplicationContext(), MainHome.class);
				startActivity(intent);	
				finish();
			}
		});	
	}
	@Override
	public void onStart()
	{
		super.GAsendView("save");
	}
}
