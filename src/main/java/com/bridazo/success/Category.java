/*
 * Stores a content category as an androrm model with an id, a name and a many-to-many link to
 * stories, and answers story queries scoped to one subcategory.
 */
package com.bridazo.success;

import android.content.Context;

import com.orm.androrm.Filter;
import com.orm.androrm.Model;
import com.orm.androrm.QuerySet;
import com.orm.androrm.field.CharField;
import com.orm.androrm.field.IntegerField;
import com.orm.androrm.field.ManyToManyField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Category
    extends Model
{
    public IntegerField category_id;
    public CharField name;
    public ManyToManyField<Category, Story> stories;

    public Category( )
    {
        super( true);

        category_id = new IntegerField();
        name = new CharField(80);

        stories = new ManyToManyField<Category, Story>(Category.class, Story.class);
    }

    /**
     * Builds an unsaved category from server JSON; getInt and getString throw JSONException when
     * "category_id" or "name" is missing.
     */
    public Category( Context ctx, JSONObject catJson) throws JSONException
    {
        this();
        this.category_id.set( catJson.getInt("category_id"));
        this.name.set( catJson.getString("name"));
    }

    /**
     * Saves with category_id as the row id, so Category.objects(...).get(id) elsewhere finds
     * categories by that same number.
     */
    public boolean save(Context context)
    {
        return super.save(context, category_id.get());
    }

    public static final QuerySet<Category> objects(Context context)
    {
        return Model.objects(context, Category.class);
    }

    public QuerySet<Story> getStories(Context context)
    {
        return stories.get(context, this);
    }

    /**
     * Returns this category's stories of one subcategory whose client_id is 0, newest publish_date
     * first.
     */
    public QuerySet<Story> getSubCategory( Context context, String subcat)
    {
        Filter myFilter = new Filter();
        myFilter.is("subcategory", subcat);
        myFilter.is("client_id", 0);
        return getStories(context).filter(myFilter).orderBy("-publish_date");
    }

    /**
     * Same query, but also admits one client's stories: client_id 42 matches client_id in [0, 42],
     * while 0 matches only [0], as the one-argument form does.
     */
    public QuerySet<Story> getSubCategory( Context context, String subcat, int client_id)
    {
        Filter myFilter = new Filter();
        List<Integer> tmpList=new ArrayList<Integer>();
        tmpList.add( 0);
        if ( client_id != 0) {
            tmpList.add( client_id);
        }
        myFilter.is("subcategory", subcat);
        myFilter.in("client_id", tmpList);
        return getStories(context).filter(myFilter).orderBy("-publish_date");
    }
}
