package com.torsavia.siemsi.component;

import com.torsavia.siemsi.R;

/**
 * Texts, slips and drawable ids of one language; EngResource and ThaiResource fill them. The
 * background thumbnails and full backgrounds are the same for every language.
 */
public class Resource {
	/**
	 * These fields start as null or 0 here. A subclass constructor has to assign them before any
	 * screen reads them.
	 */
	public String AppName;
	public String OptionText;
	public String confirmExitAppText;
	public String confirmChangeBackgroundText;
	public String saveMsgText;
	public String YesText;
	public String NoText;
	public String OKText;
	public String titleText;
	public String cardWriter;
	public String writerAddress;
	public String noCardText;

	public int SplashId;
	public int ShakeBoxId;
	public int ReadButtonId;
	public int SaveButtonId;
	public int NoButtonId;
	public int OKButtonId;
	public int LanguageButtonId;

	/**
	 * EngResource fills this with ten labels, the same count as the ten background entries below.
	 */
	public String[] countries;
	/**
	 * SaveSave reads this array at index card_number-1 for numbers up to 28, so it must hold at
	 * least 28 entries.
	 */
	public RowItem[] cards;

	/** Thumbnails listed by Background, index 0 to 9. */
	public int[] backgroundLows = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5,
			R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10 };
	/** Full backgrounds applied by Main, MainHome and RESULT, index 0 to 9. */
	public int[] backgroundFulls = { R.drawable.bg11, R.drawable.bg22, R.drawable.bg33, R.drawable.bg44, R.drawable.bg55,
			R.drawable.bg66, R.drawable.bg77, R.drawable.bg88, R.drawable.bg99, R.drawable.bg1010 };
}
