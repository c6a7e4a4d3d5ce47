package com.torsavia.siemsi.component;

/**
 * One fortune slip: an image id (-1 for none), its title and its text.
 */
public class RowItem {
	/**
	 * No getter exposes imageId here. Only the title and the text can be read back.
	 */
	private int imageId;
	private String title;
	private String desc;

	public RowItem(int imageId, String title, String desc) {
		this.imageId = imageId;
		this.title = title;
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}
}
