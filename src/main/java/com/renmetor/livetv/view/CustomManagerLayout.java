/*
 * Full-screen panel that lists channels with check marks through CustomChannelAdapter. A click
 * toggles a row's holder and adds or removes its ChannelData in selectedChannels. hide() saves the
 * selection through ChannelManager keyed by ename, and the handler then shows a count toast. The
 * same handler re-enables clicks 200 ms after each toggle, and Back closes the panel and calls
 * onDismissed.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ifacetv.browser.R;
import com.renmetor.common.data.AdapterRegistry;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.TouchView;
import com.renmetor.livetv.adapter.CustomChannelAdapter;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.log.AppLog;
import com.altetro.core.http.SignSession;
import com.altetro.live.data.ChannelData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomManagerLayout extends FrameLayout {

	private final String tag = CustomManagerLayout.class.getSimpleName();
	private ListView listView;
	private TouchView touchView;
	private FocusView focusView;
	private RelativeLayout listLayout;
	private Context context;
	/**
	 * Filled only by item clicks and cleared by both show() and hide(), so each session starts
	 * empty.
	 */
	private List<ChannelData> selectedChannels = new LinkedList<ChannelData>();
	private CustomViewListener listener;
	private CustomChannelAdapter adapter;
	/**
	 * Set after every toggle and cleared by msgResetClick after clickDelayMs, so clicks inside
	 * that 200 ms window are ignored.
	 */
	private boolean itemClickBlocked = false;
	private final int msgResetClick = 0; // 重置点击状态
	private final int msgSaveChannels = 1; // 保存所选频道
	private final int clickDelayMs = 200; // 频道点击延迟时间(敏感点击)

	/**
	 * msgSaveChannels expects an Integer in obj and shows it as the saved count.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgResetClick:
				itemClickBlocked = false;
				break;
			case msgSaveChannels:
				if (msg.obj instanceof Integer) {
					Integer num = (Integer) msg.obj;
					ToastUtil.showSavedCount(context, num.intValue());
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Hides the touch overlay as soon as a move or lift happens; returning false lets the list
	 * still scroll and click.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View touchedView, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				touchView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * Called back by the adapter to move focus into the list and select its first row.
	 */
	private CustomChannelAdapter.AdapterFocusListener adapterCallback = new CustomChannelAdapter.AdapterFocusListener() {
		
		@Override
		public void onFocusRequested() {
			if (listView != null){
				listView.requestFocus();
				listView.setSelection(0);
			}
		}
	};

	public interface CustomViewListener {
		void onDismissed();

		void onHidden();
	}

	public CustomManagerLayout(Context context) {
		this(context, null);
	}

	public CustomManagerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomManagerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflate(context, R.layout.channel_custom_manage, this);
		initViews();
	}

	private void initViews() {
		touchView = (TouchView) findViewById(R.id.custom_touchview);
		focusView = (FocusView) findViewById(R.id.custom_focusview);
		listLayout = (RelativeLayout) findViewById(R.id.custom_list_rl);
		listView = (ListView) findViewById(R.id.custom_list);
		listView.setEmptyView(findViewById(R.id.custom_empty));
		listView.setOnTouchListener(touchListener);
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					final View selectedView, int position, long id) {
				// When the focus frame is already showing it moves to the selected row at once;
				// otherwise it is styled and shown after 500 ms, but only if the panel is still on
				// screen by then.
				if (focusView.isShown()) {
					focusView.setAnthorView(selectedView);
				} else {
					// 焦点框未显示时延迟显示
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isShown()) {
								focusView.applyProgramListStyle();
								focusView.setAnthorView(selectedView);
								focusView.setVisibility(View.VISIBLE);
							}
						}
					}, 500);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores clicks on an empty or missing adapter, out-of-range positions and clicks
				// that arrive inside the block window.
				if (adapter == null || adapter.getCount() <= 0) {
					return;
				}
				if (position >= adapter.getCount() || itemClickBlocked) {
					return;
				}
				Object obj = adapter.getItem(position);
				if (obj instanceof ChannelData) {
					ChannelData cd = (ChannelData) obj;
					// The row's holder comes from the view tag; its checked flag decides whether
					// this click adds the channel or removes it.
					CustomChannelAdapter.CustomChannelHolder holder = (CustomChannelAdapter.CustomChannelHolder) view
							.getTag();
					if (holder.checked) {
						// 取消选中
						holder.setChecked(false);
						selectedChannels.remove(cd);
					} else {
						holder.setChecked(true);
						selectedChannels.add(cd);
					}
					itemClickBlocked = true;
					handler.sendEmptyMessageDelayed(msgResetClick, clickDelayMs);
				}
			}
		});
	}

	public void show() {
		// The first call creates the adapter and registers it with AdapterRegistry. Later calls
		// clear the check marks, refresh the rows and select the first one. Both paths report a
		// "Custom" analytics event and show a toast.
		if (!isShown()) {
			focusView.setVisibility(View.GONE);
			selectedChannels.clear();
			if (adapter == null) {
				adapter = new CustomChannelAdapter(getContext());
				adapter.setFocusListener(adapterCallback);
				adapter.setTouchView(touchView);
				listView.setAdapter(adapter);
				AdapterRegistry.getInstance().register(adapter);
				listLayout.requestFocus();
			} else {
				adapter.clearChecked();
				adapter.notifyDataSetChanged();
				listView.requestFocus();
				listView.setSelection(0);
			}
			setVisibility(View.VISIBLE);
			// 向友盟上报自定义事件
			MobclickAgent.onEvent(context, "Custom");
			ToastUtil.makeText(context, R.string.custom_legal, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 保存所选频道并隐藏
	 */
	public void hide() {
		if (isShown()) {
			saveSelectedChannels();
			itemClickBlocked = false;
			setVisibility(View.GONE);
			selectedChannels.clear();
		}
	}

	/**
	 * 保存自选频道并给出提示
	 */
	private void saveSelectedChannels() {
		// Keying by ename collapses duplicate channels. For example, three selected channels where
		// two share an ename give a map of size 2, and the toast shows 2. An empty selection saves
		// nothing and shows no toast.
		Map<String, ChannelData> map = new HashMap<String, ChannelData>();
		for (int i = 0; i < selectedChannels.size(); i++) {
			ChannelData cd = selectedChannels.get(i);
			map.put(cd.getEname(), cd);
		}
		if (!map.isEmpty()) {
			SignSession request = new SignSession("saveWebCustomChannels");
			ChannelManager.getInstance().saveCustomChannels(map);

			AppLog.debug(tag, request.toString());

			// The map size is boxed into an Integer so the handler's instanceof check passes.
			Message message = Message.obtain(handler, msgSaveChannels,
					map.size());
			handler.sendMessage(message);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Holds the key code, not the event action.
		final int action = event.getKeyCode();
		boolean handled = true;
		// On key down, Back while shown saves, hides and then notifies onDismissed. Up, Down,
		// Center and Enter go to normal dispatch, and any other key-down is consumed unchanged.
		// Key-up events always go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((action == KeyEvent.KEYCODE_BACK) && isShown()) {
				hide();
				if (listener != null) {
					listener.onDismissed();
				}
			} else if (action == KeyEvent.KEYCODE_DPAD_UP
					|| action == KeyEvent.KEYCODE_DPAD_DOWN
					|| action == KeyEvent.KEYCODE_DPAD_CENTER
					|| action == KeyEvent.KEYCODE_ENTER && isShown()) {
				handled = super.dispatchKeyEvent(event);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	public void setCustomViewListener(CustomViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Fires onHidden only for INVISIBLE, whether on this view or an ancestor; hide() sets GONE
		// and so does not trigger it.
		if (visibility == View.INVISIBLE && listener != null) {
			listener.onHidden();
		}
	}
}
