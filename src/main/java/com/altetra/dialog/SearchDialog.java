/*
 * Title-less search dialog exposing its keyword field and search button so a caller can attach its
 * own click handling and read the keyword.
 */
package com.altetra.dialog;

import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.altetra.R;

public class SearchDialog extends BaseDialog {
	private Button btnSearch;
	private EditText edtKeyword;
	
	public SearchDialog(Context context) {
		super(context);
		
		// Android requires window features to be requested before setContentView adds the content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.search_dialog);
		
		btnSearch = (Button) findViewById(R.searchDialog.btnSearch);
		edtKeyword = (EditText) findViewById(R.searchDialog.txtKeyword);
	}
	
	public String getKeyword() {
		return edtKeyword.getText().toString();
	}

	public Button getBtnSearch() {
		return btnSearch;
	}
}
