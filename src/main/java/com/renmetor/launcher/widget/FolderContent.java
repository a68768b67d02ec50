package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ifacetv.browser.R;
import com.renmetor.core.model.AppInfo;

import java.util.ArrayList;

/**
 * A folder on the app desktop: its title and, as its icon, the icons of its first four apps in a
 * 2x2 grid. In uninstall mode a folder is dimmed (its apps are uninstalled from inside it).
 */
public class FolderContent extends AppIcon {
    private static final int PREVIEW_COUNT = 4;
    private static final int PREVIEW_SIZE = 96;

    private final ArrayList<AppInfo> items = new ArrayList<AppInfo>();

    public FolderContent(Context context) {
        super(context);
        setBg(R.drawable.bg_home_app_grayed);
    }

    @Override
    public void bind(AppInfo info) {
        super.bind(info);
        packageName = null;
        setIcons(info.children != null ? info.children : new ArrayList<AppInfo>());
    }

    @Override
    public void copyFrom(AppIcon other) {
        super.copyFrom(other);
        if (other instanceof FolderContent) {
            items.clear();
            items.addAll(((FolderContent) other).items);
        }
    }

    public void setFolderSelected(boolean selected) {
        setAlpha(selected ? 0.4f : 1f);
    }

    public void clear() {
        items.clear();
        drawPreview();
    }

    public void updateIcons(ArrayList<AppInfo> apps) {
        setIcons(apps);
    }

    public void setIcons(ArrayList<AppInfo> apps) {
        items.clear();
        items.addAll(apps);
        drawPreview();
    }

    public void addItem(AppInfo app) {
        items.add(app);
        drawPreview();
    }

    /** The folder's badge adds up the counts of its apps. */
    @Override
    public void setBadge(AppInfo badge) {
        AppInfo sum = new AppInfo();
        sum.msgCount = 0;
        for (AppInfo item : items) {
            if (item.msgCount > 0) {
                sum.msgCount += item.msgCount;
            }
        }
        super.setBadge(sum);
    }

    private void drawPreview() {
        Bitmap preview = Bitmap.createBitmap(PREVIEW_SIZE, PREVIEW_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        int cell = PREVIEW_SIZE / 2;
        for (int i = 0; i < Math.min(PREVIEW_COUNT, items.size()); i++) {
            Bitmap icon = items.get(i).icon;
            if (icon != null) {
                int left = i % 2 * cell;
                int top = i / 2 * cell;
                canvas.drawBitmap(icon, null, new Rect(left + 4, top + 4, left + cell - 4, top + cell - 4), null);
            }
        }
        setIcon(preview);
        setBadge(null);
    }
}
