/*
 * Backs a list view whose rows each show a text line with optional right and left images, plus a
 * reference object supplied by the caller. Rows are appended with addRow, optionally with a sort
 * order, and can later be reordered by sortList or removed by clear. None of these methods notify
 * the list view, so it reflects changes only once the caller does. getView binds a row by
 * inflating the given row layout, or by reusing a recycled view, and then fills its three child
 * views.
 */
package com.lannezo.mobidines.components.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists adapter used for list that contain text and images inside each list line.
 *
 */
public class ImageListAdapter extends BaseAdapter
{
	private Activity activity;
	private LayoutInflater inflater=null;
	/**
	 * The row layout must contain views with the ids row_text, row_image_right and row_image_left,
	 * since getView looks up all three.
	 */
	private int row_layout_id = -1;
	
	private ArrayList<ImageListLine> data;
	
	public ImageListAdapter(Activity activity, int row_layout_id) 
	{
        this.activity = activity;
        this.data = new ArrayList<ImageListAdapter.ImageListLine>();
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.row_layout_id = row_layout_id;
	}
	public int getCount() 
	{
		return data.size();
	}
	
	public void addRow(Bitmap imgRight, String lineText, Object refObj)
	{
		// Rows added here have no left image and keep the default sort order of 0.
		ImageListLine line = new ImageListLine();
		
		line.rightImage = imgRight;		
		line.lineText = lineText;
		line.refObj = refObj;
		
		data.add(line);
	}
	public void addRow(Bitmap imgRight,Bitmap imgLeft, String lineText,  Object refObj)
	{
		ImageListLine line = new ImageListLine();
		
		line.rightImage = imgRight;		
		line.leftImage = imgLeft;
		line.lineText = lineText;
		line.refObj = refObj;
		
		data.add(line);
	}
	public void addRow(Bitmap imgRight,Bitmap imgLeft, String lineText,  Object refObj, int sortOrder)
	{
		ImageListLine line = new ImageListLine();
		
		line.rightImage = imgRight;		
		line.leftImage = imgLeft;
		line.lineText = lineText;
		line.refObj = refObj;
		line.sortOrder = sortOrder;
		
		data.add(line);
	}
	public Object getItem(int position) 
	{
		return data.get(position);
	}
	public Object getRefObj(int position)
	{
		return data.get(position).refObj;
	}
	public long getItemId(int position) 
	{
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View vi = convertView;
		
		ImageListLine line = data.get(position);
		if(convertView == null)
			vi = inflater.inflate(row_layout_id, null);
			
		TextView rowText = (TextView)vi.findViewById(R.id.row_text);		
		ImageView imgRight = (ImageView)vi.findViewById(R.id.row_image_right); 
		ImageView imgLeft = (ImageView)vi.findViewById(R.id.row_image_left);
		
		rowText.setText(line.lineText);
		imgRight.setImageBitmap(line.rightImage);
		// A null bitmap clears the image, so a recycled row does not keep the previous row's
		// picture.
		imgLeft.setImageBitmap(line.leftImage);
		
		return vi;
	}
	
	private class ImageListLine implements Comparable<ImageListLine>
	{
		
		public String lineText;
		public Bitmap rightImage;
		public Bitmap leftImage;
		public Object refObj;
		public int sortOrder = 0;
		
		public int compareTo(ImageListLine another)
		{
			// Sorts ascending by sortOrder. Collections.sort is stable, so rows with equal order,
			// such as all rows left at the default 0, keep their insertion order.
			return sortOrder < another.sortOrder ? -1 : sortOrder > another.sortOrder ? 1 : 0;
		}
	}

	public void clear()
	{
		this.data.clear();
	}
	public void sortList()
	{
		Collections.sort(data);
	}
}
