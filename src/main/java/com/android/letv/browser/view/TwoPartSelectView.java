/*
 * A settings-row widget that inflates one shared layout into itself and keeps a title, summary,
 * preference key, dialog message, dependency name and choice-array id. Some setters also push
 * their value into child views found by id in the inflated layout, and those children include a
 * SelectView. setFocusState swaps text colours and the icon background between two stored
 * resources, and shows or hides a focus highlight. The padding present at the first layout pass is
 * recorded once.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class TwoPartSelectView extends RelativeLayout {

    /**
     * Kept only so the constructors can get a LayoutInflater for the shared layout.
     */
    private Context           context;
    private View              focusView;
    private String            title;
    private String            summary;
    private String            dialogMessage;
    private String            prefKey;
    private int               contentArrayId;
    private boolean           isSwitcher;
    private String            dependency;

    private final static String TAG = "TwoPartSelectView";

    /**
     * These two icon ids are only stored here and by their setters; they are applied only when
     * setFocusState runs.
     */
    private int               focusIconResource;
    private int               unfocusedIconResource;
    /**
     * -1 means the padding has not been captured yet; onLayout replaces it with the real value
     * once and then leaves it alone.
     */
    private int               initialPaddingTop = -1;
    private int               initialPaddingLeft = -1;
    private int               initialPaddingRight = -1;
    private int               initialPaddingBottom = -1;

    /**
     * The code-only constructor inflates the same layout but reads no XML attributes, so every
     * field keeps its Java default until a setter runs.
     */
    public TwoPartSelectView(Context context) {
        super(context);
        this.context = context;
        // With a null parent the inflater drops the root's XML layout params, so explicit
        // MATCH_PARENT width and WRAP_CONTENT height are set before adding the view.
        View view = LayoutInflater.from(this.context).inflate(R.layout.two_part_selectview, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        focusView = view.findViewById(R.id.focus);
        this.addView(view);
    }

    public TwoPartSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Attributes are read by position in the styleable: 0 title, 1 summary, 2 key, 3
        // dependency, 4 dialog message, 5 switcher flag, 6 array id, 7 unfocused icon. The values
        // are only stored here and are not pushed into the child views.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.twoPartSelectView);
        title = a.getString(0);
        summary = a.getString(1);
        prefKey = a.getString(2);
        dialogMessage = a.getString(4);
        dependency = a.getString(3);
        // With no attribute the row counts as a switcher; absent resource ids become -1.
        isSwitcher = a.getBoolean(5, true);
        contentArrayId = a.getResourceId(6, -1);
        unfocusedIconResource = a.getResourceId(7, -1);
        // The TypedArray must be recycled once all reads are done; it cannot be read after this.
        a.recycle();

        View view = LayoutInflater.from(this.context).inflate(R.layout.two_part_selectview, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        focusView = view.findViewById(R.id.focus);
        this.addView(view);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each side is captured only while still negative, so later padding changes do not
        // overwrite the first recorded values.
        if (initialPaddingTop < 0) {
            initialPaddingTop = getPaddingTop();
        }
        if (initialPaddingLeft < 0) {
            initialPaddingLeft = getPaddingLeft();
        }
        if (initialPaddingRight < 0) {
            initialPaddingRight = getPaddingRight();
        }
        if (initialPaddingBottom < 0) {
            initialPaddingBottom = getPaddingBottom();
        }
        super.onLayout(changed, l, t, r, b);
    }

    public void setTitle(String title) {
        this.title = title;
        // The lookup searches this view's subtree; if the id is not found, the field is still
        // updated but no text is shown.
        TextView messageView = (TextView) findViewById(R.id.title);
        if (messageView != null) {
            messageView.setText(this.title);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
        TextView summaryView = (TextView) findViewById(R.id.summary);
        if (summaryView != null) {
            summaryView.setText(this.summary);
        }
    }

    public String getSummary() {
        return summary;
    }

    public void setDependency(String dependency){
        this.dependency = dependency;
    }

    public String getDependency(){
        return dependency;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
        // Requires the inflated layout to contain R.id.selectView; if it does not, this call
        // throws NullPointerException.
        SelectView selectView = (SelectView) findViewById(R.id.selectView);
        selectView.setKey(this.prefKey);
    }

    public String getPrefKey() {
        return prefKey;
    }

    public void setIsSwitcher(boolean isSwitcher) {
        this.isSwitcher = isSwitcher;
        SelectView selectView = (SelectView) findViewById(R.id.selectView);
        if (isSwitcher) {
            selectView.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the selector's space from the row's layout, unlike INVISIBLE.
            selectView.setVisibility(View.GONE);
        }
    }

    public boolean getIsSwitcher() {
        return isSwitcher;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public void setSelectViewArrayId(int arrayId) {
        contentArrayId = arrayId;
        // When the row is not a switcher, the id is only stored; a later setIsSwitcher(true) does
        // not push it to the selector.
        if (isSwitcher) {
            SelectView selectView = (SelectView) findViewById(R.id.selectView);
            selectView.setContentArrayId(contentArrayId);
        }
    }

    public void setSelectedPosition(int position) {
        SelectView selectView = (SelectView) findViewById(R.id.selectView);
        selectView.setSelectPosition(position);
    }

    public void setFocusState(boolean isFocused) {

        ImageView iconView = (ImageView) findViewById(R.id.icon);
        TextView  messageView = (TextView) findViewById(R.id.title);
        SelectView selectView = (SelectView) findViewById(R.id.selectView);
        TextView  summaryView = (TextView) findViewById(R.id.text);

        // Each branch sets colours and the icon inside try, so an error there is printed and the
        // rest of that block is skipped. focusView is outside the try, so its visibility changes
        // even when the try fails.
        if (isFocused) {
            try {
                selectView.setItemsFocused(true);
                messageView.setTextColor(getResources().getColor(R.color.alpha_80_black));
                summaryView.setTextColor(getResources().getColor(R.color.alpha_80_black));
                iconView.setBackgroundResource(focusIconResource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            focusView.setVisibility(View.VISIBLE);
        } else {
            try {
                selectView.setItemsFocused(false);
                messageView.setTextColor(getResources().getColor(R.color.alpha_40_white));
                summaryView.setTextColor(getResources().getColor(R.color.alpha_40_white));
                iconView.setBackgroundResource(unfocusedIconResource);
            } catch (Exception e){
                e.printStackTrace();
            }
            // INVISIBLE keeps the highlight's space, so the row's size does not change on focus
            // changes.
            focusView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnSelectListener(SelectView.OnSelectListener mSelectViewOnSelectListener) {
        SelectView mSelectView = (SelectView) this.findViewById(R.id.selectView);
        mSelectView.setOnSelectListener(mSelectViewOnSelectListener);
    }

    /**
     * Returns the last stored array id, including one set while the row was not a switcher; -1 if
     * the XML attribute was absent.
     */
    public int getContetnID() {
        return contentArrayId;
    }

    /**
     * Takes effect only on the next setFocusState(true) call.
     */
    public void setFocusIconResource(int iconID) {
        focusIconResource = iconID;
    }

    public void setIconRescource(int iconID) {
        unfocusedIconResource = iconID;
    }
}
