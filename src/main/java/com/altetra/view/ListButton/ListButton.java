/*
 * A button that, when clicked, opens an AlertDialog listing its string items under its title.
 * Picking an item stores the item's position and passes it to the selection listener. Until
 * setOnItemSelectedleListener replaces it, the listener is the button itself, which shows a toast
 * with the position and value. The dialog is built from the owner context, which the XML
 * constructor leaves unset, so setOwner must be called before a click. A click does nothing while
 * the list is null.
 */
package com.altetra.view.ListButton;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.altetra.R;

import java.util.ArrayList;

/**
 * <b> Botao com lista de opcoes pre-definidas e ao ser selecionado ativa o
 * metodo onSelect interno da classe, sendo necessario implementar o
 * onItemSelectedleListener para definir uma acao especifica para o item
 * selecionado </b>
 */
public class ListButton extends Button implements View.OnClickListener,
		onItemSelected {

	/**
	 * Context the dialog is built with. It can differ from the button's own context, which the
	 * default toast uses.
	 */
	private Context owner;
	private String title;
	private ArrayList<String> listItems;
	/**
	 * Position of the last picked item. It stays 0 until a pick is made, so 0 alone does not mean
	 * the first item was chosen.
	 */
	private int selectItem;
	private onItemSelected onSelected;

	public ListButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		title = null;
		listItems = null;
		onSelected = this;
	}

	private ListButton(Context context, String title,
			ArrayList<String> listItems, Context owner) {
		super(context);
		setOnClickListener(this);
		this.title = title;
		this.listItems = listItems;
		this.owner = owner;
		this.onSelected = this;
	}

	@Override
	public void onClick(View v) {
		CharSequence[] items;
		if (listItems != null) {
			// setItems takes a CharSequence array, so the list is copied on each click. Changes to
			// the list therefore show from the next click on.
			items = listItems.toArray(new CharSequence[listItems.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(owner);
			builder.setTitle(title);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The position is saved before the listener runs, so the listener can already
					// read it through getSelectItem.
					selectItem = item;
					onSelected.onSelect(item);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	public void setListItems(ArrayList<String> listItems) {
		this.listItems = listItems;
	}

	public ArrayList<String> getListItems() {
		return listItems;
	}

	public int getSelectItem() {
		return selectItem;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Throws for an index outside 0 to size minus 1, and fails if no list has been set.
	 */
	public String getItem(int index) {
		return listItems.get(index);
	}

	public void setOwner(Context owner) {
		this.owner = owner;
	}

	@Override
	public void onSelect(int item) {
		Toast.makeText(
				this.getContext(),
				this.getContext().getString(R.string.text_index) + ":"
						+ String.valueOf(item) + ", "
						+ this.getContext().getString(R.string.text_value)
						+ ":" + listItems.get(item), Toast.LENGTH_SHORT).show();
	}

	public void setOnItemSelectedleListener(onItemSelected listener) {
		onSelected = listener;
	}
}
