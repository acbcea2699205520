/*
 * Fills a ListButton with sort choices taken from string resources. The list begins with the "all"
 * entry, followed by the 26 letter strings in the order of the array, and the button gets the
 * sort-by text as its title.
 */
package com.altetra.view;

import android.content.Context;
import android.util.AttributeSet;

import com.altetra.R;
import com.altetra.view.ListButton.ListButton;

import java.util.ArrayList;

public class SortByButton extends ListButton {
	
	public SortByButton( Context context, AttributeSet attrs ){
		super(context,attrs);

		String[] alphaList = new String[]{
				getResources().getString(R.string.letter_a),
				getResources().getString(R.string.letter_b),
				getResources().getString(R.string.letter_c),
				getResources().getString(R.string.letter_d),
				getResources().getString(R.string.letter_e),
				getResources().getString(R.string.letter_f),
				getResources().getString(R.string.letter_g),
				getResources().getString(R.string.letter_h),
				getResources().getString(R.string.letter_i),
				getResources().getString(R.string.letter_j),
				getResources().getString(R.string.letter_k),
				getResources().getString(R.string.letter_l),
				getResources().getString(R.string.letter_m),
				getResources().getString(R.string.letter_n),
				getResources().getString(R.string.letter_o),
				getResources().getString(R.string.letter_p),
				getResources().getString(R.string.letter_q),
				getResources().getString(R.string.letter_r),
				getResources().getString(R.string.letter_s),
				getResources().getString(R.string.letter_t),
				getResources().getString(R.string.letter_u),
				getResources().getString(R.string.letter_v),
				getResources().getString(R.string.letter_w),
				getResources().getString(R.string.letter_x),
				getResources().getString(R.string.letter_y),
				getResources().getString(R.string.letter_z),
		};
		
		ArrayList<String> items = new ArrayList<String>();
		// With "all" at position 0, the letter at alphaList index i ends up at list position i +
		// 1.
		items.add(getResources().getString(R.string.text_all));
		
		for(int i = 0; i < alphaList.length; i++){
			items.add(String.valueOf(alphaList[i]));
		}

		setTitle(getResources().getString(R.string.text_sortby));
		// The title is set before the items, and both are passed as built in the constructor.
		setListItems(items);
	}
}
