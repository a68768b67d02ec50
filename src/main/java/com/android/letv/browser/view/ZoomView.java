/*
 * Zoom-in and zoom-out controls for a tab's WebView, with a percentage label. Creating the view
 * starts an asynchronous task whose result, through onDataLoaded, may supply a Base64-encoded
 * script. bindTab must be called with a tab before the buttons are used, since it sets the WebView
 * and tab that zooming touches and injects that script or a default one. Below API 19 zooming uses
 * the WebView's own zoom steps; otherwise it changes the initial scale in steps of 15 and saves it
 * on the tab.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.main.NavDataTask;
import com.android.letv.browser.tab.Tab;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoomView extends RelativeLayout implements NavDataTask.LoadListener{

	private Button zoomInButton;
	private Button zoomOutButton;
	private TextView percentageView;
	private WebView webView;
	private Tab tab;

	private boolean legacyZoom = false;

	/**
	 * Scale 150 is shown as 100%: the label is scale / 1.5, so 165 reads 110%.
	 */
	private int scale = 150;
	private String script;

	public ZoomView(Context context) {
		super(context);
		initViews();
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	
	 private void initViews() {
		 // The flag passed here is the one onDataLoaded checks before parsing.
		 new NavDataTask(getContext(), ZoomView.this, 8).execute((Void)null);
         legacyZoom = Build.VERSION.SDK_INT < 19;
         View view = LayoutInflater.from(getContext()).inflate(R.layout.zoom_layout_web, this);
         zoomInButton = (Button)view.findViewById(R.id.zoomin);
         zoomOutButton = (Button)view.findViewById(R.id.zoomout);
         percentageView = (TextView)view.findViewById(R.id.tv_percentage);
         
         zoomInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zoomIn();
				UmengLogEventAnalysisManager.logEvent(getContext(), "page_zoom", null, null);
			}
		});
         zoomOutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zoomOut();
				UmengLogEventAnalysisManager.logEvent(getContext(), "page_zoom", null, null);
			}
		});
    }
	 
	private void zoomIn() {
		int newScale = scale + 15;
		if (legacyZoom) {
			// When the WebView can zoom in no further, focus moves to the zoom-out button instead.
			if (!webView.canZoomIn()) {
				focusZoomOut();
			} else {
				webView.zoomIn();
				scale = newScale;
				percentageView.setText((int) (newScale / 1.5) + "%");
			}
		} else {
			// The allowed range is 30 to 450, shown as 20% to 300%; beyond it a warning toast
			// appears and nothing changes.
			if (newScale <= 450) {
				webView.setInitialScale(newScale);
				percentageView.setText((int) (newScale / 1.5) + "%");
				scale = newScale;
				// The WebView is paused and resumed right after the new scale is set, and the tab
				// records the scale so bindTab can restore it.
				webView.onPause();
				webView.onResume();
				
				tab.setCurrentScale(scale);
				
			}else {
				Toast.makeText(getContext(), getResources().getString(R.string.zoom_max_waring), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void zoomOut() {
		int newScale = scale - 15;
		if (legacyZoom) {
			if (!webView.canZoomOut()) {
				focusZoomIn();
			} else {
				webView.zoomOut();
				scale = newScale;
				percentageView.setText((int) (newScale / 1.5) + "%");
			}
		} else {
			if (newScale >= 30) {
				webView.setInitialScale(newScale);
				percentageView.setText((int) (newScale / 1.5) + "%");
				scale = newScale;
				webView.onPause();
				webView.onResume();
				tab.setCurrentScale(scale);
			}else {
				Toast.makeText(getContext(), getResources().getString(R.string.zoom_min_waring), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		int kc = event.getKeyCode();
		// Left on zoom-in and right on zoom-out move focus between the buttons and consume only
		// the key release; the press and all other keys go through normal dispatch.
		if (kc == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP && zoomInButton.hasFocus()) {
			focusZoomOut();
		} else if (kc == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP && zoomOutButton.hasFocus()) {
			focusZoomIn();
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	/**
	 * Acts only on API 19 and up; the WebView is touched only when the scale differs from 150.
	 */
	public void resetScale(Tab mTab) {
		if (!legacyZoom) {
			if (scale != 150) {
				mTab.getWebView().setInitialScale(150);
			}
			scale = 150;

			mTab.setCurrentScale(scale);
			percentageView.setText((int) (scale / 1.5)+"%");

		}
	}

	public void bindTab(Tab t) {
		if (t == null || t.getWebView() == null){
			return;
		}
		tab = t;
		webView = t.getWebView();
		
		// On API 19 and up the tab's saved scale is restored into the label; older versions
		// restart from 150.
		if (Build.VERSION.SDK_INT >= 19) {
			t.getWebView().getSettings().setUseWideViewPort(false);

			scale = t.getCurrentScale();
			percentageView.setText((int) (scale / 1.5)+"%");
		} else {
			scale = 150;
		}

		// A downloaded script is used only if it decoded to text starting with javascript:;
		// otherwise the default clears viewport meta tags and strips w1080 from the body class.
		if (script != null && script.startsWith("javascript:")) {
			t.getWebView().loadUrl(script);
		}else {
			String defaultJs = "javascript:(function(d) {"
								+ "var meta=d.getElementsByTagName('meta');"
								+ "for(var i=0;i<meta.length;i++){"
								+ "if(meta[i].name=='viewport'){"
									+ "meta[i].content='';"
									+ "meta[i].name='';"
		               			+ "}" + "}"
								+ "d.body.className =d.body.className.replace('w1080','');"
								+ "})(document);";
			t.getWebView().loadUrl(defaultJs);
		}
		
	}

	private void focusZoomIn() {
		zoomOutButton.clearFocus();
		zoomInButton.requestFocus();
	}

	private void focusZoomOut() {
		zoomInButton.clearFocus();
		zoomOutButton.requestFocus();
	}

	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onDataLoaded(int flag, String result) {
		// Expects a data array of entries with fileName and content; if several are named js scale
		// the last wins. A failed decode or malformed JSON leaves script null, so bindTab uses the
		// default.
		if (flag == 8 && result!=null) {
			try {
				JSONObject object = new JSONObject(result);
				if (object.has("data")) {
					JSONArray array = object.getJSONArray("data");
					for (int j = 0; j < array.length(); j++) {
						JSONObject innerObject = array.getJSONObject(j);
						if (innerObject.has("fileName") && ("js scale".equals(innerObject.getString("fileName")))) {
							if (innerObject.has("content")) {
								script = innerObject.getString("content");
								try {
									byte[]	decodedStr = Base64.decode(script, Base64.DEFAULT);
									script = new String(decodedStr);
								} catch (Exception e) {
									script = null;
									e.printStackTrace();
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				script = null;
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onChangeChecked(int group, boolean isChanged) {
	}
}
