/*
 * Shows the "More" menu of five buttons. About and Contact open their screens through this
 * activity's own startActivity. Events, Articles and Classifieds each open
 * CategoryListViewActivity through the parent TabGroupActivity, passing a category_from extra that
 * names the section. Back presses are handed to the tab group.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altetra.R;
import com.altetra.TabGroupActivity;

public class MoreViewActivity extends ActivityGroup {

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.more_view);

    Button btnContact = (Button) findViewById(R.moreView.btnContact);
    Button btnAbout = (Button) findViewById(R.moreView.btnAbout);
    Button btnEvents = (Button) findViewById(R.moreView.btnEvents);
    Button btnArticles = (Button) findViewById(R.moreView.btnArticles);
    Button btnClassifieds = (Button) findViewById(R.moreView.btnClassifieds);


    btnAbout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        // These two screens are started directly from this activity, not through the parent tab
        // group as the category buttons below are.
        Intent intent = new Intent(getParent(), AboutViewActivity.class);
        startActivity(intent);
      }
    });

    btnContact.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        Intent intent = new Intent(getParent(), ContactViewActivity.class);
        startActivity(intent);
      }
    });

    btnEvents.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // The three category buttons share one target activity. Only the value stored under the
        // category_from key differs: event, articles or classified.
        Intent intent = new Intent(getParent(), CategoryListViewActivity.class);
        intent.putExtra(MoreViewActivity.this.getResources().getString(R.string.category_from).toString(), MoreViewActivity.this.getResources()
            .getString(R.string.from_event).toString());
        ((TabGroupActivity) (getParent())).startActivity(intent);
      }
    });

    btnArticles.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        Intent intent = new Intent(getParent(), CategoryListViewActivity.class);
        intent.putExtra(MoreViewActivity.this.getResources().getString(R.string.category_from).toString(), MoreViewActivity.this.getResources()
            .getString(R.string.from_articles).toString());
        ((TabGroupActivity) (getParent())).startActivity(intent);
      }
    });

    btnClassifieds.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getParent(), CategoryListViewActivity.class);
        intent.putExtra(MoreViewActivity.this.getResources().getString(R.string.category_from).toString(), MoreViewActivity.this.getResources()
            .getString(R.string.from_classified).toString());
        ((TabGroupActivity) (getParent())).startActivity(intent);

      }
    });



  }

  /**
   * Back is handed to the parent tab group, so it pops that tab's own screen stack.
   */
  @Override
  public void onBackPressed() {
    ((TabGroupActivity) (getParent())).backPressed();
  }

}
