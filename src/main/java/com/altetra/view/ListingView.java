/*
 * Draws a listing's text over an ImageView: title, a joined address line and phone at the left,
 * and a review count with a star rating at the bottom right. Both constructors store the listing
 * and call initListingView, which builds the four text paints from resource sizes and colors;
 * subclasses can extend that hook. onDraw reads the listing on each pass, so setListing only swaps
 * the reference and requests a new layout and redraw. The two-argument constructor leaves
 * leftMargin at 0 and sets no padding.
 */
package com.altetra.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.altetra.R;
import com.altetra.model.Listing;
import com.altetra.util.Display;

/**
 * The ListingView displays a listing image with the title,
 * address, phone, etc. to the right.
 *
 */
public class ListingView extends ImageView
    {
    // The listing object
    private Listing listing;
    private Context context;
    private int leftMargin;

    /**
     * Paints used for the title, everything else.
     */
    private Paint mTxtTitle;
    private Paint mTxtAddress;
    private Paint mTxtReviewAmount;
    private Paint mTxtPhone;
    private Bitmap background;
    
    
    /**
     * Constructor.
     * @param context		Application context
     * @param listing		Listing object
     * @param leftMargin	Left margin of the text for top-level listings
     */
    public ListingView(Context context, Listing listing, int leftMargin)
        {
        super(context);
        this.listing = listing;
        this.context = context;
        // On low-density screens the text margin gets 10 extra dip before conversion; for example,
        // a margin of 60 becomes dipToPx(70) there and dipToPx(60) elsewhere.
        float density = context.getResources().getDisplayMetrics().densityDpi;

        if( density == DisplayMetrics.DENSITY_LOW){
        	this.leftMargin = Display.dipToPx(context, leftMargin+10);
        }
        else{
        	this.leftMargin = Display.dipToPx(context, leftMargin);
        }
        
        
        // Because this runs inside the constructor, an override in a subclass runs before that
        // subclass's own constructor body.
        initListingView();
        requestLayout();
        invalidate();

        final int padding = Display.dipToPx(getContext(),5.0F);
        setPadding(padding,padding,padding,padding);
        }
    /**
     * Constructor
     * @param context	Application context
     * @param listing	Listing object
     */
    public ListingView(Context context, Listing listing)
    	{
    	// This constructor leaves leftMargin at 0.
    	super(context);
        this.listing = listing;
        this.context = context;

        initListingView();
        requestLayout();
        invalidate();
        }

    /**
     * Initialize all dynamic variables.
     */
    protected void initListingView()
        {
        final Resources res = getContext().getResources();

        mTxtTitle = new Paint();
        mTxtTitle.setAntiAlias(true);
 
        mTxtTitle.setTextSize(Display.dipToPx(getContext(),Integer.parseInt(res.getString(R.string.ls_title_size))));
        mTxtTitle.setColor(res.getColor(R.color.ls_title_color));
        mTxtTitle.setFakeBoldText(true);

        mTxtAddress = new Paint();
        mTxtAddress.setAntiAlias(true);
        mTxtAddress.setTextSize(Display.dipToPx(getContext(),Integer.parseInt(res.getString(R.string.ls_address_size))));
        mTxtAddress.setColor(res.getColor(R.color.ls_address_color));

        mTxtPhone = new Paint();
        mTxtPhone.setAntiAlias(true);
        mTxtPhone.setTextSize(Display.dipToPx(getContext(),Integer.parseInt(res.getString(R.string.ls_phone_size))));
        mTxtPhone.setColor(res.getColor(R.color.ls_phone_color));
        
        mTxtReviewAmount = new Paint();
        mTxtReviewAmount.setAntiAlias(true);
        mTxtReviewAmount.setTextSize(Display.dipToPx(getContext(),Integer.parseInt(res.getString(R.string.ls_review_size))));
        mTxtReviewAmount.setColor(res.getColor(R.color.ls_review_color));
        
        }

    @Override
    protected void onDraw(Canvas canvas)
        {
        super.onDraw(canvas);

        // Draw the text on the right side of image
        int pos_x = 0;
        
        // Only listings at or above MAX_LEVEL push the text right by leftMargin; the others start
        // at the left padding.
        if( listing.getLevel() >= Listing.MAX_LEVEL ){
            pos_x = getPaddingLeft() + this.leftMargin;
        
        }
        else{
        	pos_x = getPaddingLeft();
        }
        
        // Paint.ascent is negative, so subtracting it puts the top of the glyphs at the top
        // padding; with padding 5 and ascent -12 the baseline is at 17.
        canvas.drawText(listing.getTitle(), pos_x, getPaddingTop()-(int)mTxtTitle.ascent(), mTxtTitle);
        String addr = listing.getRawAddress();

        // A ", " separator is added only when text is already present, so an empty raw address
        // with region "X" and zip "123" gives "X, 123", not ", X, 123".
        if (listing.getRegionName().length() != 0){
            if( !"".equals(addr)){
              addr += ", ";
            }
        	addr += listing.getRegionName();
        }
        if (listing.getZipCode().length() != 0){
            if( !"".equals(addr)){
              addr += ", ";
            }
        	addr += listing.getZipCode();
        }
        // The address and phone lines sit 18 and 36 dip below the title's position.
        canvas.drawText(addr,pos_x,getPaddingTop()-(int)mTxtAddress.ascent() + Display.dipToPx(getContext(),18.0F),mTxtAddress);
        canvas.drawText(listing.getPhone(),pos_x,getPaddingTop()-(int)mTxtPhone.ascent() + Display.dipToPx(getContext(),36.0F),mTxtPhone);
        
        background = BitmapFactory.decodeResource(this.getResources(), R.drawable.stars_background);
        // The review count starts 25 dip from the right edge, and rate_pos_y puts the bottom of
        // the star strip on the bottom edge of the view.
        int rate_pos_x = getWidth() - Display.dipToPx(getContext(), 25.0F);
        final int rate_pos_y = getHeight() - background.getHeight();
        
        canvas.drawText("("+ listing.getReviewAmount() +")", rate_pos_x, rate_pos_y +Display.dipToPx(getContext(), 10.0F), mTxtReviewAmount);
        
        Paint mPaint = new Paint();
        // The stars are placed to the left of the count, one star-strip width plus a 3 dip gap.
        rate_pos_x -= background.getWidth() + Display.dipToPx(getContext(), 3.0F);
        canvas.drawBitmap(this.background,rate_pos_x, rate_pos_y, mPaint);
        
        Bitmap foreground = listing.getRateAvgImage(context.getResources());
        // The rating overlay is drawn at the same point as the empty stars, so it covers them from
        // the left, and only when the listing returns an image.
        if(foreground != null){
        	canvas.drawBitmap(foreground,rate_pos_x, rate_pos_y, mPaint);
        }
        
        }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    /**
     * Set the listing object.
     * @param listing	Listing object
     */
    public void setListing(Listing listing)
        {
        this.listing = listing;
        // The listing is read only during drawing, so these calls are what make a new listing
        // appear.
        requestLayout();
        invalidate();
        }

    /**
     * Get the Listing Object.
     * @return	Listing object
     */
    public Listing getListing()
        {
        return listing;
        }
    
}
