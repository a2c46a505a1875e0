/*
 * Declares two setters that each receive an empty-state View.
 */
package com.zalvovia.pay.custom.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);
    
}
