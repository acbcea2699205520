/*
 * Shows Checkin entries as list rows, each with a name, the formatted added time, a quick tip and
 * a profile image. Each getView inflates a fresh checkins_list row and creates a new
 * ImageDownloader for that row's image, so rows share no state.
 */
package com.altetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.model.Checkin;
import com.altetra.util.DateUtils;
import com.altetra.util.ImageDownloader;

import java.util.List;

public class CheckinsAdapter extends BaseAdapter {
	private Context context;
	private List<Checkin> checkins;

	public CheckinsAdapter (Context context, List<Checkin> list) {
		this.context = context;
		this.checkins = list;
	}
	
	@Override
	public int getCount() {
		return checkins.size();
	}

	@Override
	public Object getItem(int position) {
		return checkins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		Checkin current = checkins.get(position);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.checkins_list, null);
		TextView txtCheckinName = (TextView)v.findViewById(R.checkinsList.checkinName);
		TextView txtAdded = (TextView)v.findViewById(R.checkinsList.added);
		TextView txtQuickTip = (TextView)v.findViewById(R.checkinsList.quickTip);
		ImageView ivImage = (ImageView)v.findViewById(R.checkinsList.image);
		txtCheckinName.setText(current.getCheckinName().toString());
		txtAdded.setText(DateUtils.changeDateTimeFormat(current.getAdded()));
		txtQuickTip.setText(current.getQuickTip().toString());
		
		// A new ImageDownloader is created per bind, and downalod gets this row's own ImageView as
		// the target for the profile image URL.
		ImageDownloader imageDownloader = new ImageDownloader();
		imageDownloader.downalod(current.getProfileImageURL(), ivImage);		
		
	    return v;
	}
}
