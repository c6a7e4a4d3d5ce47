/*
 * Shows the text of the card held in Cache.card_number and lets the user store that number, go
 * home or open SaveSave. The number is read once in onCreate, so the text reflects the card drawn
 * before this screen opened. Saving writes the number to MyDataStorage under KEY_CARD.
 */
package com.torsavia.siemsi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavia.siemsi.component.ChildAdvertiseActivity;
import com.torsavia.siemsi.component.Resource;
import com.torsavia.siemsi.org.Cache;
import com.torsavia.siemsi.org.MyDataStorage;
import com.torsavia.siemsi.org.Shared;

/*
 * save card results
 * */
public class ReSultsave extends ChildAdvertiseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w("siemsi horoscope", "ResultSave Activity");
		super.onCreate(savedInstanceState);
		super.Initialize(R.layout.resultsave);

		ImageView homeButton = (ImageView) findViewById(R.id.btn_home);
		ImageView saveButton = (ImageView) findViewById(R.id.btn_save);
		ImageView readButton = (ImageView) findViewById(R.id.btn_read);

		TextView writer = (TextView) findViewById(R.id.numbers);
		TextView desc = (TextView) findViewById(R.id.results);
		TextView title = (TextView) findViewById(R.id.txt);
		TextView address = (TextView) findViewById(R.id.txt2);

		Resource src = Shared.getResource();
		// Card numbers are 1-based and cards is indexed from 0: card 1 uses cards[0] and card 28
		// uses cards[27]. Outside 1 to 28, none of the four text views is set.
		int card_number = Cache.card_number;
        
		//set card text view
		if (card_number >= 1 && card_number <= 28) {
			title.setText(src.cards[(card_number - 1)].getTitle());
			writer.setText(src.cardWriter);
			desc.setText(src.cards[(card_number - 1)].getDesc());
			address.setText(src.writerAddress);
		}

		//return to mainhome
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The home and read handlers both finish this screen after starting the next one.
				Intent intent = new Intent(ReSultsave.this, MainHome.class);
				startActivity(intent);
				ReSultsave.this.finish();
			}
		});

		saveButton.setBackgroundResource(src.SaveButtonId);
		// Shows the save message first, then stores the card number through Save.
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Resource src = Shared.getResource();
				Toast.makeText(getApplicationContext(), src.saveMsgText,
						Toast.LENGTH_SHORT).show();
				Save();
			}
		});

		readButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(ReSultsave.this, SaveSave.class);
				startActivity(intent);
				ReSultsave.this.finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.GAsendView("Resultsave");
	}

	/**
	 * Reads Cache.card_number at click time and writes it under KEY_CARD; only the number is
	 * stored, not the card text.
	 */
	private void Save() {
		MyDataStorage.setIntData(getBaseContext(), MyDataStorage.KEY_CARD,
				Cache.card_number);
	}
}
