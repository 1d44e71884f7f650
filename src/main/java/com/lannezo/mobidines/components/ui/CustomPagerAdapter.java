/*
 * Feeds a view pager with one page per trending item, each page showing that item's image loaded
 * by Picasso. The items are copied into this adapter's own list at construction, so later changes
 * to the caller's list do not change the page count. instantiateItem inflates a page, attaches it
 * to the container and returns the view itself as the page key, which isViewFromObject and
 * destroyItem rely on.
 */
package com.lannezo.mobidines.components.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.vo.base.TrendingItemInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomPagerAdapter extends PagerAdapter
{
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View itemView;
    private ImageView movie_img, movie_trailer,imageView;
    private JSONObject one_trend = new JSONObject();
    private JSONObject one_data = new JSONObject();
    private ArrayList<TrendingItemInfo> trendingItems = new ArrayList<TrendingItemInfo>();

    public CustomPagerAdapter(Context context, ArrayList<TrendingItemInfo> trends)
    {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.trendingItems.addAll(trends);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
    	itemView = mLayoutInflater.inflate(R.layout.trending_item, container, false);
    
    	imageView = (ImageView) itemView.findViewById(R.id.iv_trending_image);
     
    	TrendingItemInfo item = trendingItems.get(position);
    		
    	// fit() scales the image to the ImageView's measured size, so Picasso waits until the view
    	// has been laid out before loading.
    	Picasso.with(mContext).load(item.imageURL).fit().into(imageView);
        itemView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				
			}
		});

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the inflated page, so the trending_item layout's root must be a
        // LinearLayout for this cast and the one in isViewFromObject to succeed.
        container.removeView((LinearLayout) object);
    }
	
	@Override
	public int getCount() {
		return this.trendingItems.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((LinearLayout) object);
	}
}
