/*
 * Binds a list of Article objects to ListView rows that show a title, an author, a review count, a
 * star bar for the average rating and an optional remote image. getView inflates the row layout
 * only when no recycled view is passed, and it caches the row's child views in a ViewHolder stored
 * as the row's tag. Each bind calls createRatingImage, which rewrites the shared background and
 * foreground fields, and then reads those fields straight back into the row. These two steps must
 * stay together and in that order. Images are fetched through one ImageLoader built from the
 * application context.
 */
package com.altetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.model.Article;
import com.altetra.util.ImageLoader;

import java.util.List;

public class ArticlesAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Activity activity;
	private Context context;
	private List<Article> articles;
	private Bitmap background, foreground;
	
	public ImageLoader imageLoader; 

	/**
	 * The application context is kept for string and drawable lookups. The Activity itself is
	 * handed to ImageLoader.DisplayImage on every bind.
	 */
	public ArticlesAdapter(Activity activity, List<Article> articles) {
    	this.context = activity.getApplicationContext();
    	this.activity = activity;
    	this.articles = articles;
    	inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
        //Create ImageLoader object to download and show image in list
        imageLoader=new ImageLoader(activity.getApplicationContext());
	}

    public int getCount() {
        return articles.size();
    }

    public Object getItem(int position) {
        return articles.get(position);
    }

    /**
     * Every row reports id 0, so callers must use the position or getItem to tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        Article current = articles.get(position);
        // A null convertView means there is no row to recycle. In that case the layout is inflated
        // once and its child views are stored as the tag, so later binds of the same recycled view
        // skip findViewById.
        if(convertView==null) {
            vi = inflater.inflate(R.layout.articles_list, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView)vi.findViewById(R.articlesList.title);
            holder.txtAuthor = (TextView)vi.findViewById(R.articlesList.author);
            holder.txtReviewNumbers = (TextView)vi.findViewById(R.articlesList.reviewAmount);
            holder.ivImage = (ImageView)vi.findViewById(R.articlesList.image);
            holder.rateAvg = (ImageView)vi.findViewById(R.articlesList.rateAvg);
            holder.rateAvgBackground = (ImageView)vi.findViewById(R.articlesList.rateAvgBackground);
            holder.ivImageNext = (ImageView)vi.findViewById(R.articlesList.imageNext);
            vi.setTag(holder);
        } else {
        	holder = (ViewHolder) vi.getTag();
        }

        // Only counts above 1 take the plural label. Counts of 0 and 1 both use text_review, so a
        // count of 0 shows "0 " followed by that string.
        if (current.getAmountReviews() > 1){
        	holder.txtReviewNumbers.setText(String.valueOf(current.getAmountReviews())+ " " +context.getString(R.string.text_reviews));
        } else {
        	holder.txtReviewNumbers.setText(String.valueOf(current.getAmountReviews())+ " " +context.getString(R.string.text_review));
        }

        holder.txtTitle.setText(current.getTitle().toString());
        // An author that is empty or only whitespace counts as none and clears the field, so a
        // recycled row never keeps the previous article's author.
        if (current.getAuthor().trim().length() > 0){
        	holder.txtAuthor.setText("By "+current.getAuthor().toString());
        } else {
        	holder.txtAuthor.setText("");
        }

        createRatingImage(current.getAvgRating());
		holder.rateAvg.setImageBitmap(foreground);
		holder.rateAvgBackground.setImageBitmap(background);

        // Visibility is set in both branches because a recycled row may arrive with its image
        // shown or hidden from the previous article.
        if (current.getImageUrl().length() > 0){
	        holder.ivImage.setVisibility(ImageView.VISIBLE);
	        holder.ivImageNext.setVisibility(ImageView.VISIBLE);
	        holder.ivImage.setTag(current.getImageUrl());
	        imageLoader.DisplayImage(current.getImageUrl(), activity, holder.ivImage);
        } else {
        	holder.ivImage.setVisibility(ImageView.GONE);
	        holder.ivImageNext.setVisibility(ImageView.GONE);
        }
        return vi;
    }
    
    /**
     * Decodes both star drawables anew and crops the foreground to the fraction rateAvg/5 of the
     * background's width. For example, a rating of 3.5 with a 100 px background gives w =
     * (int)(0.7*100) = 70, keeping the left 70 px. With that width, any rating below 0.05 gives w
     * = 0, and the uncropped background is used as the foreground instead. Bitmap.createBitmap
     * requires w to be no wider than the foreground bitmap.
     */
    private void createRatingImage(Double rateAvg){

		background = BitmapFactory.decodeResource(context.getResources(), R.drawable.stars_background);
		foreground = BitmapFactory.decodeResource(context.getResources(), R.drawable.stars_foreground);
		
		final int w = (int)(rateAvg/5*background.getWidth());
		if (w < 1){
			foreground = background;
		} else {
			foreground = Bitmap.createBitmap(foreground, 0, 0, w, foreground.getHeight());
		}
	}
    
    /**
     * Holds the child views of one inflated row, so rebinding a recycled row only sets values on
     * them.
     */
    public static class ViewHolder {
    	TextView txtTitle;
    	TextView txtAuthor;
    	TextView txtReviewNumbers;
        ImageView ivImage;
    	ImageView rateAvg;
    	ImageView rateAvgBackground;
    	ImageView ivImageNext;
    }
}
