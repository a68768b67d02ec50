/*
 * Abstract base for icons in the paged grids: public fields hold grid placement (cell, span, slot
 * and cell index) and item data (title, package, bitmap, launch intent, recommend flag) that other
 * classes read and write directly, while subclasses decide how text, icon, background and badge
 * are shown.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renmetor.core.model.AppInfo;

/**
 * PagedViewIcon的抽象父类.
 */
public abstract class BasedPagedViewIcon extends RelativeLayout{

    public int index;
    public String title;
    public String packageName;
    public int cellX = 0;
    public int cellY = 0;
    /**
     * Each icon spans one cell unless changed.
     */
    public int spanX = 1;
    public int spanY = 1;
    /**
     * Stays -1 until a slot index is set.
     */
    public int slotIndex = -1;

    public int cellIndex;

    /**
     * 1: an icon laid out from the top of its cell (no top focus offset), see
     * PagedCellLayoutChildren.
     */
    public int iconType;

    public boolean recommendTag;

    public Bitmap iconBitmap;

    public Intent launchIntent;

    /**
     * Both shorter constructors chain to the three-argument one with null attributes and style 0.
     */
    public BasedPagedViewIcon(Context context){
        this(context,null);
    }

    public BasedPagedViewIcon(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    public BasedPagedViewIcon(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    public void setLaunchIntent(Intent intent){
        launchIntent = intent;
    }

    public abstract void setIcon(Bitmap bitmap);

    public abstract void setIcon(int resId);

    public abstract String getText();

    public abstract Bitmap getIcon();

    public abstract Bitmap getBg();

    public abstract String getBadge();

    /**
     * FolderPagedView passes each icon's own tag here when refreshing badges.
     */
    public abstract void setBadge(AppInfo badge);


    public abstract void setBg(int resId);

    public abstract void setBg(Bitmap bitmap);

    public abstract void setRecommendTag(boolean isTrue);
}
