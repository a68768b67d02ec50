/*
 * Lists the channels of one category inside a ChannelMenu and turns list events into listener
 * callbacks. Selecting a row moves the shared FocusView highlight and, after a 1 s quiet period
 * delivered through a handler message, reports the hovered channel. Clicking a row reports a
 * channel change and, for categories "1" and "2", sends a statistics event. D-pad keys are
 * throttled. Up or down at either end of the list asks the ChannelMenu to switch category, left
 * returns focus to the category list, and right opens that channel's programs. show() is the entry
 * point: it fills or reloads the adapter, and selection changes are deferred by fadeDuration.
 * setFocusView and setChannelMenu must be called before use, because both objects are used without
 * null checks.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.common.util.system.DesktopStatistics;
import com.renmetor.common.util.display.DisplayUtils;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.livetv.adapter.ChannelListAdapter;
import com.altetro.alibs.input.KeyRepeatGuard;
import com.altetro.alibs.log.AppLog;
import com.altetro.live.category.CategoryManager;
import com.altetro.live.category.CategoryNames;
import com.altetro.live.data.ChannelData;
import com.common.util.handler.CommandHandler;

import java.util.List;

public class ChannelListView extends FrameLayout 
					implements Handler.Callback, View.OnKeyListener, AdapterView.OnItemClickListener,
					AdapterView.OnItemSelectedListener {
	
	private static String TAG = ChannelListView.class.getSimpleName();
	/**
	 * Set once in the constructor from the display metrics, and read by checkSelectedBounds.
	 */
	private int screenHeight = 0;
	private ChannelManager channelStore;
	private ChannelListAdapter adapter;
	private ListView channelList;
	private TextView guideView;
	private ImageView nextCategoryIndicator;
	private FocusView focusView;
	private CategoryManager categoryManager;
	private LayoutAnimationController layoutAnimation;


	/**
	 * Set by updateChannelList. It drives the special cases: in "2" and "5", row 0 is an entry
	 * that is not a channel.
	 */
	private String categoryId;
	private ChannelMenu.ChannelChangeListener channelChangedListener;

	private Animation noMoreDownAnimation;
	private Animation noMoreUpAnimation;
	private View selectedView;
	private ChannelMenu channelMenu;

	/**
	 * Delay in ms before deferred selection and highlight updates run.
	 */
	private final int fadeDuration = 200;
	private final int layoutMode = 1;
	
	// handle message when channel list selection changes
    private CommandHandler handler = new CommandHandler(this);
    private static final int MSG_UPDATE_HOVERED_CHANNEL = 1;
    /**
     * Set true while a deferred selection or highlight change is pending, or for 340 ms after an
     * adapter update. The posted runnable clears it.
     */
    private boolean ignoreSelection = false;
    
    /**
     * handleDownKey and handleUpKey change its minimum interval: 380 ms after a category switch,
     * 72 ms inside the list.
     */
    private KeyRepeatGuard keyThrottle = new KeyRepeatGuard();
	
	public ChannelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.channel_list, this);
        
		initViews();
		nextCategoryIndicator = (ImageView) findViewById(R.id.next_category_indicator);
		channelStore = ChannelManager.getInstance();
		categoryManager = CategoryManager.getInstance();
		
		screenHeight = DisplayUtils.getDisplayMetrics(getContext()).heightPixels;
		
		AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.channel_list_left_slip_in);
		// With a 0.2 delay, each list row starts its slide-in a fifth of the animation's duration
		// after the row before it. show() applies this only when it is not reloading.
		layoutAnimation = new LayoutAnimationController(set, 0.2f);
	}

    /**
     * Returning false leaves the message available to the Handler's own handling. An
     * INVALID_POSITION argument is ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_UPDATE_HOVERED_CHANNEL:
            if (msg.arg1 != ListView.INVALID_POSITION) {
                updateChannelHovered(msg.arg1);
            }

            break;
        }
        return false;
    }
	
	public ChannelListView(Context context) {
		this(context, null, 0);
	}

	public ChannelListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
	
	private void initViews() {
		guideView = (TextView) findViewById(R.id.channel_defined_guide_view);

		
		channelList = (ListView) findViewById(R.id.channellist);
		channelList.setOnItemSelectedListener(this);
		channelList.setOnItemClickListener(this);
		channelList.setOnKeyListener(this);
		
		// Losing focus drops any pending hover report and sends onCategoryChanged(null).
		View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					adapter.setListFocused(true);
				} else {
					adapter.setListFocused(false);
					handler.removeMessages(MSG_UPDATE_HOVERED_CHANNEL);
					
					if(channelChangedListener != null) {
						channelChangedListener.onCategoryChanged(null);
					}
				}
			}
		};
		channelList.setOnFocusChangeListener(listener);
	}

	/**
	 * set channel menu
	 * 
	 * @param channelMenu
	 */
	public void setChannelMenu(ChannelMenu channelMenu) {
		this.channelMenu = channelMenu;
	}

	/**
	 * channel changed listener
	 * 
	 * @param listener
	 */
	public void setOnChannelChangedListener(ChannelMenu.ChannelChangeListener listener) {
		this.channelChangedListener = listener;
	}

	/**
	 * Each selection moves the highlight and restarts the 1 s hover timer.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		updateFocusView(view);
        selectedView = view;

		scheduleHoverUpdate(position);
	}

	/**
	 * Updates focus highlight in ChannelList.
	 */
	private void updateFocusView(View view) {
		
		// The highlight is drawn only when this view is shown and the list has focus. The
		// program-list style is applied before the highlight is first made visible.
		if (view != null && this.isShown() && channelList.hasFocus()) {

			// switch the focus view to the program list style before showing it
			if (!focusView.isShown()) {
			    focusView.applyProgramListStyle();
                focusView.setAnthorView(view);
	            focusView.setVisibility(View.VISIBLE);
			} else {
				    focusView.setAnthorView(view);
			}
		}

	}

	
	/**
	 * The previous message is removed first, so only the last selection within 1 s is reported.
	 * Scrolling quickly through five rows reports only the row the user stops on. Nothing is
	 * scheduled while the view is hidden.
	 */
	private void scheduleHoverUpdate(int position) {
	    
	    if (!isShown()) {
	        return;
	    }
	    
        handler.removeMessages(MSG_UPDATE_HOVERED_CHANNEL);
        Message msg = new Message();
        msg.what = MSG_UPDATE_HOVERED_CHANNEL;
        msg.arg1 = position;

        handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Notifies the listener of the channel at the given list position.
	 * 
	 * @param position
	 */
	private void updateChannelHovered(int position) {
		
		if(adapter != null && channelChangedListener != null) {
			
			if("2".equals(categoryId) || "5".equals(categoryId)) {
				if (position == 0) {
					channelChangedListener.onCategoryChanged(null);
					
				} else {
					final ChannelData channel;
					try {
					    channel = adapter.getChannel(position);
					} catch (Exception e) {
						AppLog.error(TAG, "updateChannelHovered", e);
						return;
					}
					if (channel != null && !TextUtils.isEmpty(channel.getEname())) {
						
	                    channelChangedListener.onCategoryChanged(channel.getEname());
						
					} else {
						
					    channelChangedListener.onCategoryChanged(null);
					}
				}
			} else {
			
				final ChannelData channel;
				try {
				    channel = adapter.getChannel(position);
				} catch (Exception e) {
					AppLog.error(TAG, "updateChannelHovered", e);
					return;
				}
				if (channel != null && !TextUtils.isEmpty(channel.getEname())) {
					
                    channelChangedListener.onCategoryChanged(channel.getEname());
					
				} else {
					
                    channelChangedListener.onCategoryChanged(null);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		//ignore
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	    if(adapter != null && channelChangedListener != null) {
			
	    	if("2".equals(categoryId)) {
          if (position == 0) {
				channelMenu.setShowFavoriteView(true);
                channelChangedListener.onMenuShown();
            } else if (position < adapter.getCount()) {
                final ChannelData channel = adapter.getChannel(position);
                if (channel != null && !TextUtils.isEmpty(channel.getEname())) {

                    channelChangedListener.onChannelChanged(channel.getEname());
					// Statistics for a favorite click carry the channel id. History clicks in
					// category "1" are reported the same way below.
					String info = "action=chanFavoriteClick&chid=" + channel.getId();
					DesktopStatistics.getInstance(getContext()).report("tvaction", info);
                } else {
                    channelChangedListener.onChannelChanged("");
                }
            }
	    	} else if("5".equals(categoryId)) {
	    		if (position == 0) {
					channelMenu.setShowCustomView(true);
					channelChangedListener.onListRefreshed();
				} else if (position < adapter.getCount()) {
	    			
	                final ChannelData channel = adapter.getChannel(position);
					if (channel != null && !TextUtils.isEmpty(channel.getEname())) {

	                     channelChangedListener.onChannelChanged(channel.getEname());
					} else {
	                     channelChangedListener.onChannelChanged("");
					}
	    		}
	    	} else {
	    		if("1".equals(categoryId)) {
	    		    final ChannelData channel = adapter.getChannel(position);
					if (channel != null && !TextUtils.isEmpty(channel.getEname())) {
	                    channelChangedListener.onChannelChanged(channel.getEname());
						String info = "action=historyChanClick&chid=" + channel.getId();
						DesktopStatistics.getInstance(getContext()).report("tvaction", info);
					} else {
	                    channelChangedListener.onChannelChanged("");
					}
	    		} else {
				    if (position < adapter.getCount()) {
	    		        final ChannelData channel = adapter.getChannel(position);
						if (channel != null && !TextUtils.isEmpty(channel.getEname())) {

	                         channelChangedListener.onChannelChanged(channel.getEname());
						} else {
	                         channelChangedListener.onChannelChanged("");
						}
					}
				}
	    	}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!isShown()) {
			return super.dispatchKeyEvent(event);
		}
		
		// throttle repeated up/down key events
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
		    switch (event.getKeyCode()) {
		    case KeyEvent.KEYCODE_DPAD_UP:
		    case KeyEvent.KEYCODE_DPAD_DOWN:
		        if (keyThrottle.isTooFast()) {
		            return true;
		        }
		        break;
		    }
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (view == channelList) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				AppLog.debug(TAG, "onKeyDown(" + keyCode + ", " + event + ")");
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					if (handleUpKey()) return true;
					break;

				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (handleDownKey()) return true;
					break;

				case KeyEvent.KEYCODE_DPAD_LEFT:
					channelMenu.focusCategoryList();
					return true;

				case KeyEvent.KEYCODE_DPAD_RIGHT:
					
					// The custom list "5", and row 0 of the favorite list "2", have no program
					// list. Returning true even when nothing opens keeps the list from moving
					// focus right itself.
					if (channelList != null
							&& channelList.getSelectedItemPosition() >= 0 
					         && !"5".equals(categoryId) 
					         && (!"2".equals(categoryId) || channelList.getSelectedItemPosition() > 0)) {
						// the custom list and the first entry of the favorite
						// list have no program list
						ChannelData temp = adapter.getChannel(channelList.getSelectedItemPosition());
						channelMenu.showProgramsFor(temp, selectedView);
					}
					return true;

				default:
					break;
				}
			}
		}
		
		return !focusView.isIdle();
	}
	
	/**
	 * Returns true only on the last row, so the list doesn't handle that key. A category switch
	 * happens when the index is below size-2, or equals size-2 and custom list "5" is non-empty.
	 * Example: with 6 categories, index 3 switches, index 4 switches only if custom channels
	 * exist, and index 5 bounces.
	 */
	private boolean handleDownKey() {
		boolean ret = false;
		
		checkSelectedBounds(false);
		if (channelList.getSelectedItemPosition() == channelList.getCount() - 1) {
			ret = true;
			if(categoryManager.getCurrentIndex() < categoryManager.getCategories().size() - 2 || 
					(categoryManager.getCurrentIndex() == categoryManager.getCategories().size() - 2 && channelStore.getChannels("5").size() > 0)) {
				channelMenu.nextChannel();
				playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
				// A longer interval after a category switch slows held-key repeats across
				// categories. 72 ms applies to normal moves within the list.
				keyThrottle.setMinInterval(380);
			} else {
				// Loaded on first use and then reused.
				if(noMoreDownAnimation == null) {
					noMoreDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.no_more_down_item);
				}
				channelList.startAnimation(noMoreDownAnimation);
				
				focusView.startAnimation(noMoreDownAnimation);
				
				if(nextCategoryIndicator.isShown()) {
					nextCategoryIndicator.startAnimation(noMoreDownAnimation);
				}
			}
		} else {
		    keyThrottle.setMinInterval(72);
		}
		
		return ret;
	}
	
	/**
	 * Mirrors handleDownKey for the top row: any category index above 0 moves to the previous
	 * category, and index 0 bounces.
	 */
	private boolean handleUpKey() {
		boolean ret = false;
		
		checkSelectedBounds(true);
		if (channelList.getSelectedItemPosition() == 0) {
			ret = true;
			if(categoryManager.getCurrentIndex() > 0) {
				channelMenu.prevChannel();
				
				playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
				keyThrottle.setMinInterval(380);
			} else {
				if(noMoreUpAnimation == null) {
					noMoreUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.no_more_up_item);
				}
				channelList.startAnimation(noMoreUpAnimation);

				focusView.startAnimation(noMoreUpAnimation);
				
				if(nextCategoryIndicator.isShown()) {
					nextCategoryIndicator.startAnimation(noMoreUpAnimation);
				}
			}
		} else {
	        keyThrottle.setMinInterval(72);
		}
		
		return ret;
	}

    /**
     * The first call with a non-null list creates the adapter, and later calls update it in place.
     * A null channel list leaves the adapter unchanged, but categoryId still takes the new value.
     */
    public void updateChannelList(String category) {
        
        AppLog.debug(TAG, "updateChannelList(" + CategoryNames.NAMES.get(category) + ")");
        
        categoryId = category;
        ChannelManager store = channelStore;
        List<ChannelData> channels =  store.getChannels(categoryId);

        if (channels != null) {
            if (adapter == null) {
                adapter = new ChannelListAdapter(getContext(), channels, store.getCurrentChannel(), categoryId);
                channelList.setAdapter(adapter);
            } else {
                adapter.update(store.getCurrentChannel(), category, channels);
                // Starts the 340 ms window only when no other window is already running.
                if (!ignoreSelection) {
                    ignoreSelection = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ignoreSelection = false;
                        }
                    }, 340L);
                }
                
            }
        }
        
        updateGuideVisibility();
    }

    /**
     * Shows the guide when the custom channel list is empty.
     */
    private void updateGuideVisibility() {
        final List<ChannelData> defined = channelStore.getChannels("5");
        
        if (categoryId.equals("5")
                && (defined == null || defined.size() == 0))  {
            guideView.setVisibility(VISIBLE);
        } else {
            guideView.setVisibility(GONE);
        }
    }
    
    /**
     * Finds the last channel's position in this category, using 0 when it isn't found, and adds 1
     * in "2" and "5" to skip row 0. Example: index 3 among favorites selects row 4. The hover
     * update uses the selection as it is now, before the deferred selection runs.
     */
    private void restoreSelection() {
        if(adapter != null) {
            /* select the saved selection and its position */
            int position = channelStore.getChannelPosition(channelStore.getLastChannel(), categoryId);
            if (position < 0) {
                position = 0;
            }

            if("2".equals(categoryId) || "5".equals(categoryId)) {
                // skip the first entry, which is not a channel
                position += 1;
            } 
            
            ignoreSelection = true;
            final int target = position;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreSelection = false;
                    setSelection(target);
                }
            }, fadeDuration);
            
            scheduleHoverUpdate(channelList.getSelectedItemPosition());
        } else {
            focusView.setVisibility(GONE);
        }
    }
    
    /**
     * Hides the highlight and selects the last row after fadeDuration. An empty adapter does
     * nothing.
     */
    public void scrollToLast() {
        if (adapter != null && adapter.getCount() > 0) {
            hideFocusView();
            
            ignoreSelection = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreSelection = false;
                    setSelection(adapter.getCount() - 1);
                }
            }, fadeDuration);
        }
    }
    
    /**
     * Same as scrollToLast, but selects row 0.
     */
    public void scrollToFirst() {
        if (adapter != null && adapter.getCount() > 0) {
            hideFocusView();
            
            ignoreSelection = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreSelection = false;
                    setSelection(0);
                }
            }, fadeDuration);
        }
    }
    
    /**
     * When the position is unchanged, onItemSelected is called directly, so the highlight and the
     * hover timer still refresh.
     */
    private void setSelection(int position) {
        if (channelList.getSelectedItemPosition() == position) {
                onItemSelected(channelList, channelList.getSelectedView(), position, 0);
        } else {
            channelList.setSelection(position);
        }
    }
    
    private void hideFocusView() {
        focusView.setVisibility(View.GONE);
    }
	
    /**
     * When not reloading, the saved selection is restored. When reloading, the selected row is
     * pinned at its current pixel offset so the list doesn't jump to the top. An empty list hides
     * the highlight.
     */
    public void setSelectionWithoutJumpToTop(boolean reloading) {
        if (channelList.getCount() == 0) {
            focusView.setVisibility(View.GONE);
            ignoreSelection = false;
            return;
        }
        
        if (!reloading) {
            ignoreSelection = false;
            restoreSelection();
        } else {
            final int first = channelList.getFirstVisiblePosition();
            int selected = channelList.getSelectedItemPosition();
            /**
             * 'offset' is an index among the visible children, which always
             * starts from 0, so getChildAt returns the selected item view.
             */
            int offset = selected - first;

            // With no selection, selected is INVALID_POSITION (-1), so offset is -1 or less and
            // nothing is moved.
            if (offset <= -1) {
                ignoreSelection = false;
                return;
            }

            View itemView = channelList.getChildAt(offset);
            int top = channelList.getTop();
            top = itemView != null ? itemView.getTop() : offset
                    * getContext().getResources().getDimensionPixelOffset(R.dimen.item_channel_height);

            // first + offset equals selected, so the same row keeps its top.
            channelList.setSelectionFromTop(first + offset, top);
            
            scheduleHoverUpdate(selected);
            
            // show the focus view after a short delay
            ignoreSelection = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreSelection = false;
                    updateFocusView(channelList.getSelectedView());
                }
                
            }, fadeDuration);
            
        }
    }
    
    /**
     * Checks whether the selected item is near the screen edge; no action is taken.
     * @param isUpKey is it triggered by KEYCODE_DPAD_UP
     */
    private void checkSelectedBounds(boolean isUpKey) {
        View view = channelList.getSelectedView();
        
        if (view != null) {
            int height = view.getHeight();
            
            if (isUpKey) {
                if (view.getTop() - height < 0) {
                }
            } else {
                Rect r = new Rect();
                view.getGlobalVisibleRect(r);
                int top = r.top + height;
                if (screenHeight - top < height) {
                }
            }
        }
    }
    
	public void show(String category, boolean reloading) {

	    AppLog.debug(TAG, "show(" + CategoryNames.NAMES.get(category) + ", " + reloading + ")");
	    
	    if (category == null) {
	        return;
	    }
	    
	    makeVisible();
		    
	    if (reloading && category.equals(categoryId)) {
            ignoreSelection = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ignoreSelection = false;
                    updateFocusView(channelList.getSelectedView());
                }
            }, fadeDuration);

        } else if (reloading) {

            channelList.setSelection(0);

            if (category.equals(categoryId)) {
                if (adapter == null) {
                    updateChannelList(category);
                } else {
                    adapter.reload();
                }
            } else {
                updateChannelList(category);
            }
            updateGuideVisibility();
            
        } else {

            updateChannelList(category);
            channelList.setLayoutAnimation(layoutAnimation);
            channelList.requestFocus();
            restoreSelection();
        }	    
	}

	public void makeVisible() {
		setVisibility(View.VISIBLE);
	}

	public void makeHidden() {
		setVisibility(View.GONE);
	}
	
	/**
	 * Must be called before any selection or key handling, because focusView is used without null
	 * checks.
	 */
	public void setFocusView(FocusView focus) {
	    this.focusView = focus;
	}
}
