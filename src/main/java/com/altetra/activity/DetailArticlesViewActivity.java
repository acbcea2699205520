/*
 * Shows the article held in Article's static current-article slot, so the slot must be set before
 * this screen opens. It loads the image through ImageLoader and fills the title and author line.
 * The abstract is shown with tags stripped, and the HTML content goes in a WebView styled white on
 * black. The star rating is drawn by cropping a foreground star bitmap to a width proportional to
 * the average rating and laying it over the full background.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.model.Article;
import com.altetra.util.ImageLoader;

public class DetailArticlesViewActivity extends ActivityGroup {
	
	/**
	 * The full star strip that the cropped foreground is laid over.
	 */
	private Bitmap background;
	/**
	 * Starts as the full filled strip. createRatingImage replaces it with a cropped copy, or with
	 * the background.
	 */
	private Bitmap foreground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_articles_view);
	
		// Must not be null; the calling screen stores it before starting this one.
		Article item= Article.getCurrentArticle();
	

		// IMAGE
		if (item.getImageUrl() != null) {
			// Both a null URL and an empty URL skip the image, leaving the view as the layout
			// defines it.
			if (!item.getImageUrl().equals("")) {
				ImageView promoImage = (ImageView) findViewById(R.detailArticlesView.promoImage);
				ImageLoader imageLoader = new ImageLoader(getApplicationContext());
				// The view is tagged with the URL it is meant to show.
				promoImage.setTag(item.getImageUrl());
				imageLoader.DisplayImage(item.getImageUrl(), this, promoImage);
			}
		}
		
		//TITLE
		TextView title = (TextView) findViewById(R.detailArticlesView.title);
		title.setText(item.getTitle().toString()); 
		//AUTHOR
		TextView author = (TextView) findViewById(R.detailArticlesView.author);
		// The author must be non-null. An empty author clears the line instead of showing a bare
		// "By ".
		if (item.getAuthor().toString().length() > 0) {
			author.setText("By " + item.getAuthor().toString());
		} else {
			author.setText("");
		}
		//ABSTRACT
		if (item.getArticleAbstract() != null && !item.getArticleAbstract().toString().equals("")) {
			// The non-greedy pattern removes each tag on its own, so "<p>Hi <b>there</b></p>"
			// becomes "Hi there".
			String noHTMLString = item.getArticleAbstract().toString().replaceAll("\\<.*?\\>", "");
			TextView articleAbstract = (TextView) findViewById(R.detailArticlesView.articleAbstract);
			articleAbstract.setText(noHTMLString); 
		} else {
			// With no abstract, both the abstract block and its icon are removed from the layout.
			hideViews(R.detailArticlesView.layoutAbstract, R.detailArticlesView.imageAbstract);
		}
		
		// CONTENT
		if (item.getContent() != null) {

			if (!item.getContent().toString().equals("")) {
				WebView content = (WebView) findViewById(R.detailArticlesView.content);
				content.getSettings().setLoadsImagesAutomatically(true);

				String htmlHeader = "<html><head>"
						+ "<style type=\"text/css\"> body {background-color: #000000; color: #ffffff;}"
						+ "</style></head>" + "<body>";
				String htmlFooter = "</body></html>";
				String htmlBody = item.getContent().toString();

				// The body is wrapped in a minimal page whose style gives a black background and
				// white text.
				content.loadDataWithBaseURL(null,"" + htmlHeader + htmlBody + htmlFooter, "text/html","utf-8", "about:blank");
			}
		}
		
		// RATING
		background = BitmapFactory.decodeResource(getResources(),R.drawable.stars_background);
		foreground = BitmapFactory.decodeResource(getResources(),R.drawable.stars_foreground);
		
		// Must run after both bitmaps are decoded, because it reads their sizes and replaces
		// foreground.
		createRatingImage(item.getAvgRating());
		ImageView rateAvg = (ImageView) findViewById(R.detailArticlesView.rateAvg);
		rateAvg.setImageBitmap(foreground);

		ImageView rateAvgBackground = (ImageView) findViewById(R.detailArticlesView.rateAvgBackground);
		rateAvgBackground.setImageBitmap(background);

		TextView reviewNumbers = (TextView) findViewById(R.detailArticlesView.reviewAmount);
		// Only counts above 1 take the plural text, so 0 and 1 both use the singular.
		if (item.getAmountReviews() > 1) {
			reviewNumbers.setText(String.valueOf(item.getAmountReviews())+ " " + getString(R.string.text_reviews));
		} else {
			reviewNumbers.setText(String.valueOf(item.getAmountReviews())+ " " + getString(R.string.text_review));
		}
		
	}
	
	private void createRatingImage(Double rateAvg) {

		int w;
		// Example: a rating of 3.5 with a 100-pixel background gives w = (3.5 / 5) * 100 = 70, so
		// the left 70 pixels of filled stars are kept.
		w = (int) ((rateAvg / 5) * background.getWidth());
		// A width under 1 pixel cannot be cropped, so a rating near 0 shows the background, which
		// means only empty stars.
		if (w < 1) {
			foreground = background;
		} else {
			foreground = Bitmap.createBitmap(foreground, 0, 0, w, foreground.getHeight());
		}
	}
	
	/**
	 * GONE also frees the space these views took in the layout.
	 */
	private void hideViews(int layout, int image) {
		LinearLayout layoutView = (LinearLayout) findViewById(layout);
		layoutView.setVisibility(View.GONE);
		ImageView imageView = (ImageView) findViewById(image);
		imageView.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}
	
	public void backPressed(int countView) {
		((TabGroupActivity) getParent()).backPressed(countView);
	}
}
