/*
 * Feeds the category grid: each position inflates a gridicon tile labelled with the category name
 * and loads a remote poster sized to half the screen width.
 */
package com.bridazo.success;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;

import java.util.List;

public class CategoryAdapter
    extends BaseAdapter
{
    private final List<Category> categoryList;
    private Context context;
    /**
     * Half the default display's width in pixels, fixed when the adapter is built: a 1080 px
     * display gives 540.
     */
    private final int imgWidth;

    public CategoryAdapter( final Context context, final List<Category> catList)
    {
        this.context = context;
        this.categoryList = catList;
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.imgWidth = display.getWidth() / 2;
    }

    @Override
    public int getCount()
    {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates a new tile on every call rather than reusing convertView, so each call builds a
        // fresh view and starts a fresh image load.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.gridicon, null);

        Category cat = categoryList.get(position);
        TextView textView = (TextView) gridView.findViewById(R.id.category_grid_label);
        textView.setText(cat.name.get());

        RemoteImageView imageView = (RemoteImageView)gridView.findViewById(R.id.category_grid_image);
        String poster;
        int id = cat.category_id.get();
        // The width and category id go into the poster URL: width 540 and id 3 give
        // .../upload/w_540/category_3_poster.jpg.
        poster = "http://res.cloudinary.com/bridazo/image/upload/w_"+imgWidth+"/category_" + id + "_poster.jpg";
        imageView.setImageUrl( poster);
        imageView.loadImage();
        return gridView;
    }
}
