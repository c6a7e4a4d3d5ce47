/*
 * Lazily created singleton that maps decimal digits to and from the ten characters in tb_number by
 * index, so digit d is tb_number[d]. The getters return -1 or "empty" until getInstance has
 * created the shared instance.
 */
package com.torsavia.siemsi.component;

import android.util.Log;

public class PaserNumber {
	private static PaserNumber instance = null;
	private char[] tb_number = new char[] {'๐','๑','๒','๓','๔','๕','๖','๗','๘','๙'};
	
	/**
	 * Convert Arabic number to Thai number
	 * @param Arabic_number
	 * @return
	 */
	private String paserToThai(int Arabic_number)
	{
		String str_thai ="";
		String str_arabic = Integer.toString(Arabic_number);
		int size = str_arabic.length();
		
		// Each decimal character becomes its tb_number entry, so 205 yields the entries at indices
		// 2, 0 and 5.
		for(int i=0; i<size; i++){
			char tmp = str_arabic.charAt(i);
			int index = Integer.parseInt(""+tmp);
			Log.w("Start doing", "xx"+index);
			str_thai += tb_number [index];
		}
		return str_thai;
	}
	/**
	 * Convert Thai number to Arabic number
	 * @param str_thai_number
	 * @return
	 */
	private int FindBit(char Thai_bit)
	{
		// A character not in the table counts as 0.
		for(int i=0; i< tb_number.length; i++) if(Thai_bit == tb_number[i]) return i;
		return 0;
	}
	private int paserToArabic(String str_thai_number)
	{
		String str_arabic = "";
		int index_current;
		int size = str_thai_number.length();

		for(int i=0; i<size; i++)
		{
			char bit_current = str_thai_number.charAt(i);
			index_current = FindBit(bit_current);
			str_arabic += index_current;
				
		}
		// Digits are joined as text and then parsed, so leading zeros drop.
		return Integer.valueOf(str_arabic);
	}
	public static PaserNumber getInstance()
	{
		if(instance == null) instance = new PaserNumber();
		return instance;
	}
	public int getArabicNumber(String thai_number)
	{
		if(instance != null) return paserToArabic(thai_number);
		return -1;
	}
	public String  getThaiNumber(int arabic_number)
	{
		if(instance != null) return paserToThai(arabic_number);
		return "empty";
	}
}
