/*
 * Mutable holder for a shake counter: the fixed limits max_shake, up_shake and down_shake, plus
 * the current and previous counts, which start at 0.
 */
package com.torsavia.siemsi.component;

public class Shake {
	/** Fix number */
	public int max_shake;
	public int up_shake = 3;
	public int down_shake = -3;
	/** mix value */
	public int  shake_num;
	public int  old_shake;
	public Shake(int max_shake, int up_shake, int down_shake) {
		this.max_shake = max_shake;
		this.shake_num = 0;
		this.old_shake = 0;
		this.up_shake = up_shake;
		this.down_shake = down_shake;
	}
}
