package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * A simple class for Fragment pager adapters linked to a Cursor object. It is abstract: a
 * subclass supplies each page's fragment through createFragment.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentPagerAdapter {
    protected SparseIntArray positionMap;

    /*** Instance Fields ***/
    protected HashMap itemPositions = new HashMap();

    protected Context context;
    protected Cursor cursor;
    protected int idColumn;
    protected boolean dataValid;

    /*** Constructors ***/

    public CursorFragmentPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);

        final boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        dataValid = cursorPresent;
        this.context = context;
        // A non-null cursor must have an "_id" column, or the constructor throws.
        idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
    }

    /*** Public Methods ***/

    /**
     * When passed the context and cursor, this method is expected to yield a
     * Fragment that is subsequently used to populate a page in a ViewPager
     */
    public abstract Fragment createFragment(Context context, Cursor cursor);

    /**
     * Destroys an item in a ViewPager and removes the reference to the object
     * that this adapter tracks for it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        itemPositions.remove(object); //remove the object reference
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // An invalid or missing cursor reports no pages.
        return dataValid ? cursor.getCount() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // We can only supply a fragment if the cursor is currently valid
        if(dataValid) {
            cursor.moveToPosition(position);
            return this.createFragment(context, cursor);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (dataValid && cursor.moveToPosition(position)) {
            // Uses the _id column as the stable item id, read as int, so ids beyond the int range
            // would be truncated.
            return cursor.getInt(idColumn);
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        Integer itemPos = (Integer) itemPositions.get(object);

        // A fragment that is not tracked, or has no position map, is reported as POSITION_NONE so
        // the pager recreates it.
        if (itemPos == null || positionMap == null) {
            return POSITION_NONE;
        } else {
            return positionMap.get(itemPos, POSITION_NONE);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if ( !dataValid ) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // The id is read before super.instantiateItem, which may move the cursor through getItem.
        int dbIdentifier = cursor.getInt(idColumn);
        Object item = super.instantiateItem(container, position);

        itemPositions.put(item, dbIdentifier);

        return item;
    }
}
