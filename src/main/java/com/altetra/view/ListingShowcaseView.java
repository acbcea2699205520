package com.altetra.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.altetra.R;
import com.altetra.model.Listing;
import com.altetra.util.Display;

/**
 * This view is the showcase of a single listing.
 * The listing data is displayed in a ListingView with an image
 * that has the same height as the ListingView.
 *
 */
public class ListingShowcaseView extends ListingView
    {
    /**
     * Constructor.
     * @param context	Application context
     * @param listing	Listing Object
     */
    public ListingShowcaseView(Context context, Listing listing)
        {
        // Text begins after the image: the left margin is ls_image_xsize plus a 10 px gap. The
        // resource must parse as an int, or construction throws.
        super(context, listing, Integer.parseInt(context.getResources().getString(R.string.ls_image_xsize))+10);
        final Resources res = context.getResources();
        // The minimum height comes from ls_view_height, passed through Display.dipToPx.
        setMinimumHeight(Display.dipToPx(getContext(),Integer.parseInt(res.getString(R.string.ls_view_height))));

        requestLayout();
        invalidate();

        // FIT_START keeps the image at the top left, clear of the text drawn to its right.
        setScaleType(ImageView.ScaleType.FIT_START);
        }

    @Override
    protected void initListingView()
        {
        super.initListingView();
        }

    @Override
    protected void onDraw(Canvas canvas)
        {
        super.onDraw(canvas);
        }
    }
