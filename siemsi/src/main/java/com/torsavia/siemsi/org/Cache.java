package com.torsavia.siemsi.org;

import com.torsavia.siemsi.component.Shake;

/**
 * Static values shared across screens for the process's lifetime.
 */
public class Cache {
	
	/** Collection from all event */
	public static Shake[] shake = new Shake[3];
	/** Card */
	public static int card_number = 0;
	public static int background = 0;
}
