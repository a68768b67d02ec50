package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.core.model.AppInfo;

/**
 * An app on the app desktop or in a folder: its icon over its title, the badge count of its
 * messages, the "+" mark while apps are picked for a folder, dimmed when it cannot be uninstalled.
 * The item's AppInfo is its tag.
 */
public class AppIcon extends BasedPagedViewIcon {
    protected final ImageView iconView;
    protected final TextView titleView;
    private final TextView badgeView;
    private final TextView editMark;
    private Bitmap bgBitmap;

    public AppIcon(Context context) {
        super(context);
        setFocusable(true);
        setClickable(true);
        int iconWidth = (int) getResources().getDimension(R.dimen.appitem_icon_width);
        int iconHeight = (int) getResources().getDimension(R.dimen.appitem_icon_height);

        iconView = new ImageView(context);
        iconView.setId(View.generateViewId());
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams iconLp = new LayoutParams(iconWidth, iconHeight);
        iconLp.addRule(CENTER_HORIZONTAL);
        addView(iconView, iconLp);

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFFFFFFFF);
        LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(BELOW, iconView.getId());
        addView(titleView, titleLp);

        badgeView = new TextView(context);
        badgeView.setTextColor(0xFFFFFFFF);
        badgeView.setGravity(Gravity.CENTER);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setShape(GradientDrawable.OVAL);
        badgeBg.setColor(0xFFE53935);
        badgeView.setBackground(badgeBg);
        badgeView.setVisibility(GONE);
        LayoutParams badgeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeLp.addRule(ALIGN_TOP, iconView.getId());
        badgeLp.addRule(ALIGN_RIGHT, iconView.getId());
        addView(badgeView, badgeLp);

        editMark = new TextView(context);
        editMark.setText("+");
        editMark.setTextColor(0xFF000000);
        editMark.setGravity(Gravity.CENTER);
        GradientDrawable markBg = new GradientDrawable();
        markBg.setShape(GradientDrawable.OVAL);
        markBg.setColor(0xFFFFEB3B);
        editMark.setBackground(markBg);
        editMark.setVisibility(GONE);
        LayoutParams markLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        markLp.addRule(ALIGN_TOP, iconView.getId());
        markLp.addRule(ALIGN_LEFT, iconView.getId());
        addView(editMark, markLp);
    }

    /** Shows the item: title, icon, badge; the item becomes the tag. */
    public void bind(AppInfo info) {
        setTag(info);
        title = info.title;
        packageName = info.packageName;
        cellIndex = info.cellIndex;
        spanX = info.spanX > 0 ? info.spanX : 1;
        spanY = info.spanY > 0 ? info.spanY : 1;
        launchIntent = info.launcherIntent;
        titleView.setText(info.title);
        setIcon(info.icon);
        setBadge(info);
    }

    /** The cell layout measures icons at 0x0 and gives them their size in its onLayout. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getMeasuredWidth() != r - l || getMeasuredHeight() != b - t) {
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        super.onLayout(changed, l, t, r, b);
    }

    /** The focus frame of the window follows the focused icon. */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!gainFocus) {
            return;
        }
        final FocusView focusView = (FocusView) getRootView().findViewById(R.id.focusview);
        if (focusView == null) {
            return;
        }
        focusView.applyDefaultOffsets();
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (hasFocus()) {
                        focusView.setAnthorView(AppIcon.this);
                    }
                }
            });
        } else {
            focusView.setAnthorView(this);
        }
    }

    public String getPkgName() {
        return packageName;
    }

    /** Takes over another icon's item and place, for a copy shown on another page. */
    public void copyFrom(AppIcon other) {
        index = other.index;
        cellX = other.cellX;
        cellY = other.cellY;
        spanX = other.spanX;
        spanY = other.spanY;
        cellIndex = other.cellIndex;
        iconType = other.iconType;
        slotIndex = other.slotIndex;
        recommendTag = other.recommendTag;
        launchIntent = other.launchIntent;
        packageName = other.packageName;
        title = other.title;
        titleView.setText(other.titleView.getText());
        titleView.setVisibility(other.titleView.getVisibility());
        setIcon(other.iconBitmap);
        bgBitmap = other.bgBitmap;
        iconView.setBackground(other.iconView.getBackground());
        badgeView.setText(other.badgeView.getText());
        badgeView.setVisibility(other.badgeView.getVisibility());
        editMark.setVisibility(other.editMark.getVisibility());
        setAlpha(other.getAlpha());
    }

    /** The "+" mark of an app that can be put into the folder being filled. */
    public void showEdit() {
        editMark.setVisibility(VISIBLE);
    }

    public void hideEdit() {
        editMark.setVisibility(GONE);
    }

    /**
     * In uninstall mode (selectMode) an app that cannot be uninstalled is dimmed; leaving the mode
     * shows every icon plainly again.
     */
    public void setSelectedState(boolean selectMode, boolean uninstallable) {
        setAlpha(selectMode && !uninstallable ? 0.4f : 1f);
    }

    public void setTitle(String title, boolean visible) {
        this.title = title;
        titleView.setText(title);
        titleView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setIcon(Bitmap bitmap) {
        iconBitmap = bitmap;
        iconView.setImageBitmap(bitmap);
    }

    @Override
    public void setIcon(int resId) {
        setIcon(BitmapFactory.decodeResource(getResources(), resId));
        if (iconBitmap == null) {
            iconView.setImageResource(resId);
        }
    }

    @Override
    public String getText() {
        return title;
    }

    @Override
    public Bitmap getIcon() {
        return iconBitmap;
    }

    @Override
    public Bitmap getBg() {
        return bgBitmap;
    }

    @Override
    public String getBadge() {
        return badgeView.getVisibility() == VISIBLE ? badgeView.getText().toString() : null;
    }

    /** A positive message count of the item shows as the badge. */
    @Override
    public void setBadge(AppInfo badge) {
        if (badge != null && badge.msgCount > 0) {
            badgeView.setText(String.valueOf(badge.msgCount));
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
        }
    }

    @Override
    public void setBg(int resId) {
        bgBitmap = null;
        iconView.setBackgroundResource(resId);
        Drawable bg = iconView.getBackground();
        if (bg instanceof BitmapDrawable) {
            bgBitmap = ((BitmapDrawable) bg).getBitmap();
        }
    }

    @Override
    public void setBg(Bitmap bitmap) {
        bgBitmap = bitmap;
        iconView.setBackground(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
    }

    @Override
    public void setRecommendTag(boolean isTrue) {
        recommendTag = isTrue;
    }
}
