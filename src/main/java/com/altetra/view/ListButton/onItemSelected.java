/*
 * Callback that receives the position of the picked list item.
 */
package com.altetra.view.ListButton;

import java.util.EventListener;

public interface onItemSelected extends EventListener{
	public void onSelect(int index);
}
