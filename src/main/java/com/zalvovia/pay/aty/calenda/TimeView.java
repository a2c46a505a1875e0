/*
 * Contract for a view showing one time span, filled from a TimeObject or another TimeView, with an
 * out-of-bounds flag.
 */
package com.zalvovia.pay.aty.calenda;

public interface TimeView {

	public void setVals(TimeObject to);
	public void setVals(TimeView tv);
	public boolean isOutOfBounds();
	public void setOutOfBounds(boolean isOutOfBounds);
	public String getTimeText();
	public long getStartTime();
	public long getEndTime();
}
