package com.android.letv.browser.datasync;

import android.os.Build;
import android.util.Log;

import com.android.letv.browser.bookmark.model.BookmarkItem;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.history.model.WebHistoryItem;
import com.le.data.sync.LeDataSync;
import com.le.data.sync.util.LeDataSyncLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步网络上JSON格式整理和JSON格式化管理类
 */
public class SyncJsonManager {
	/**
	 * String.valueOf turns whatever the property store returns into text; when no user id is
	 * stored the account becomes "-1".
	 */
	private String getUid() {
		return String.valueOf(SharePreferenceProperties
				.get("letv_uid", "-1"));
	}

	/**
	 * Adds the account, platform and browser-type header fields to the given object and returns
	 * that same object, so callers can reassign or ignore the result. A failed put is only
	 * printed, leaving the header partly filled.
	 */
	private JSONObject initBrowserInfo(JSONObject jsonObject) {
		try {
			jsonObject.put("account", getUid());
			jsonObject.put("platform", 1);
			jsonObject.put("browserType", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 获取收藏的操作内容数组
	 */
	public JSONArray getBookmarkActionArray(JSONObject json) {
		// Returns content.1.operate, or null when "content" is missing, has no "1" entry, or that
		// entry has no "operate" array; the JSONException from a missing key is caught and
		// printed.
		JSONArray array = null;
		try {
			JSONObject content = json.getJSONObject("content");
			if (content.has("1")) {
				JSONObject bookmarkContent = content.getJSONObject("1");
				array = bookmarkContent.getJSONArray("operate");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 获取历史的操作内容数组
	 */
	public JSONArray getHistoryActionArray(JSONObject json) {
		// Same lookup as the bookmark getter but under module key "2"; returns null on any missing
		// level.
		JSONArray array = null;
		try {
			JSONObject content = json.getJSONObject("content");
			if (content.has("2")) {
				JSONObject bookmarkContent = content.getJSONObject("2");
				array = bookmarkContent.getJSONArray("operate");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 获取设置的操作内容数组
	 */
	public JSONArray getSettingActionArray(JSONObject json) {
		// Same lookup under module key "3"; the whole settings entry is logged before its
		// "operate" array is read.
		JSONArray array = null;
		try {
			JSONObject content = json.getJSONObject("content");
			if (content.has("3")) {
				JSONObject bookmarkContent = content.getJSONObject("3");
				if (LeDataSyncLog.NEED_LOG) {
					Log.i(LeDataSync.class.toString(),
							"getSettingActionArray = "
									+ bookmarkContent.toString());
				}
				array = bookmarkContent.getJSONArray("operate");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 从json对象中把获取数据的版本信息
	 */
	public Map<String, String> getVersionInfoFromJson(JSONObject json) {
		// errno stays 0 when the response has no "errno" field, so such a response also fails the
		// 10000 check below and yields null.
		int errno = 0;
		Map<String, String> map = null;
		JSONObject object;
		try {
			if (json.has("errno")) {
				errno = json.getInt("errno");
			}
			if (errno != 10000) {
				return map;
			}
			// The map holds only the modules present in TotalVersion, so a response with no
			// TotalVersion gives an empty, non-null map. An exception partway through returns the
			// map with the entries read so far.
			map = new HashMap<String, String>();
			if (json.has("TotalVersion")) {
				object = json.getJSONObject("TotalVersion");

				if (object.has("1")) {
					map.put("1", object.getString("1"));
				}
				if (object.has("2")) {
					map.put("2", object.getString("2"));
				}
				if (object.has("3")) {
					map.put("3", object.getString("3"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 根据模块变更结果保存版本号，结果为12时重新下载该模块
	 */
	public void saveVersionCodeForModuleChange(JSONObject json) {
		if (LeDataSyncLog.NEED_LOG) {
			Log.i(LeDataSync.class.toString(),
					"saveVersionCodeForModuleChange 11111");
		}

		// When errno is 10012 the method returns before any version is saved or any download
		// starts.
		try {
			if (json.has("errno")) {
				int errno = json.getInt("errno");
				if (errno == 10012) {
					return;
				}
			}
			// ChangeRes here is an object with one result per module, and "param" carries the
			// version that was sent; both must exist or nothing happens.
			if (json.has("ChangeRes") && json.has("param")) {
				JSONObject objChangeRes = json.getJSONObject("ChangeRes");
				JSONObject objParm = json.getJSONObject("param");
				if (objParm.has("content")) {

					// Modules are handled in order 1, 2, 3 inside one try block, so a
					// JSONException on one (for example a param without "version") skips every
					// later module.
					if (objChangeRes.has("1")) {
						if (objChangeRes.getInt("1") == 1) {
							if (LeDataSyncLog.NEED_LOG) {
								Log.i(LeDataSync.class.toString(),
										" saveVersionCodeForModuleChange bookmark = "
												+ objParm.getString("version"));
							}
							// Result 1 stores param.version as the new bookmark version; with
							// param {"version":"7"} and ChangeRes {"1":1}, bookmark_version
							// becomes "7".
							SharePreferenceProperties.set(
									"bookmark_version",
									objParm.getString("version"));
						} else if (objChangeRes.has("1")
								&& objChangeRes.getInt("1") == 12) {
							// Result 12 starts a bookmark download with false instead of saving a
							// version; any other result leaves the module untouched.
							DataSyncManger.getInstance().bookmarkDownload(false);
						}

					}
					if (objChangeRes.has("2")) {
						// History follows the same rule: 1 stores param.version as
						// webhistory_version, 12 starts a history download.
						if (objChangeRes.getInt("2") == 1) {
							if (LeDataSyncLog.NEED_LOG) {
								Log.i(LeDataSync.class.toString(),
										" saveVersionCodeForModuleChange history = "
												+ objParm.getString("version"));
							}
							SharePreferenceProperties
									.set("webhistory_version",
											objParm.getString("version"));

						} else if (objChangeRes.getInt("2") == 12) {
							DataSyncManger.getInstance().historyDownload(false);
						}

					}
					if (objChangeRes.has("3")) {
						// Settings follow the same rule: 1 stores setting_version, 12 starts a
						// settings download.
						if (objChangeRes.getInt("3") == 1) {
							if (LeDataSyncLog.NEED_LOG) {
								Log.i(LeDataSync.class.toString(),
										" saveVersionCodeForModuleChange setting = "
												+ objParm.getString("version"));
							}
							SharePreferenceProperties
									.set("setting_version",
											objParm.getString("version"));

						} else if (objChangeRes.getInt("3") == 12) {
							DataSyncManger.getInstance().settingsDownload(false);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从下载、上传、删除、变更接口的返回中获取版本号并保存
	 */
	public void saveVersionCode(JSONObject jsonObject) {

		try {
			// A 10012 errno ends the method with nothing saved, as in
			// saveVersionCodeForModuleChange.
			if (jsonObject.has("errno")) {
				int errno = jsonObject.getInt("errno");
				if (errno == 10012) {
					return;
				}
			}
			// Any one success marker is enough: DownRes counts unless its text is "false", while
			// UpRes, DeleteRes and ChangeRes must be the number 1. The checks run left to right,
			// and getInt on a non-numeric value throws, so a ChangeRes object, as read by
			// saveVersionCodeForModuleChange, aborts the method when the earlier markers are
			// absent.
			if ((jsonObject.has("DownRes") && !jsonObject.getString("DownRes")
					.equals("false"))
					|| (jsonObject.has("UpRes") && jsonObject.getInt("UpRes") == 1)
					|| (jsonObject.has("DeleteRes") && jsonObject
							.getInt("DeleteRes") == 1)
					|| (jsonObject.has("ChangeRes") && jsonObject
							.getInt("ChangeRes") == 1)) {
				if (jsonObject.has("param")) {
					JSONObject objParm = jsonObject.getJSONObject("param");
					if (objParm.has("type")) {
						// param.type picks which version property gets param.version; an unknown
						// type or a missing version saves nothing.
						switch (objParm.getString("type")) {
						case "1":
							if (objParm.has("version")) {
								if (LeDataSyncLog.NEED_LOG) {
									Log.i(LeDataSync.class.toString(),
											" boookmark version = "
													+ objParm.getString("version"));
								}
								SharePreferenceProperties
										.set("bookmark_version",
												objParm.getString("version"));
							}
							break;
						case "2":
							if (objParm.has("version")) {
								if (LeDataSyncLog.NEED_LOG) {
									Log.i(LeDataSync.class.toString(),
											" history version = "
													+ objParm.getString("version"));
								}
								SharePreferenceProperties
										.set("webhistory_version",
												objParm.getString("version"));
							}
							break;
						case "3":
							if (objParm.has("version")) {
								if (LeDataSyncLog.NEED_LOG) {
									Log.i(LeDataSync.class.toString(),
											" setting version = "
													+ objParm.getString("version"));
								}
								SharePreferenceProperties
										.set("setting_version",
												objParm.getString("version"));
							}
							break;
						default:
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将JSON对象的数据拼装成bookmarkitem的集合
	 */
	public List<BookmarkItem> convertJsonToBookmarks(JSONObject json) {
		// Items are added as they parse, so a JSONException on a later element returns the
		// bookmarks read before it rather than an empty list.
		List<BookmarkItem> items = new ArrayList<BookmarkItem>();
		try {
			if (json.has("content")) {
				JSONArray array = json.getJSONArray("content");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					// Each element must hold url, title and an integer "form"; the two null
					// arguments fill the constructor's other slots.
					BookmarkItem item = new BookmarkItem(
							object.getString("url"), object.getString("title"),
							null, object.getInt("form"), null);
					items.add(item);
				}
			} else {
				return items;
			}
			return items;
		} catch (JSONException e) {

			return items;
		}
	}

	/**
	 * 将收藏的集合类型转换成上传的固定json内容
	 */
	public String createBookmarkUploadJson(List<BookmarkItem> items) {
		// Each bookmark becomes {url, title, form}, with form taken from the item's type, which is
		// the field convertJsonToBookmarks reads back.
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (BookmarkItem item : items) {
				JSONObject content = new JSONObject();

				content.put("url", item.getUrl());
				content.put("title", item.getTitle());
				content.put("form", item.getType());

				array.put(content);
			}
			// The header and type "1" are added only after the loop, so an exception while filling
			// items returns an empty object with no header.
			jsonObject = initBrowserInfo(jsonObject);
			jsonObject.put("type", "1");
			jsonObject.put("content", array);
		} catch (JSONException e) {
			return jsonObject.toString();
		}
		return jsonObject.toString();
	}

	/**
	 * 拼装历史记录集合的上传内容
	 */
	public String createHistoryUploadJson(List<WebHistoryItem> items) {
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			// Each history item becomes {title, url, visits, created_date, last_visit_date}, the
			// same field set convertJsonToHistory expects.
			for (WebHistoryItem item : items) {
				JSONObject content = new JSONObject();
				content.put("title", item.getTitle());
				content.put("url", item.getUrl());
				content.put("visits", item.getVisitCount());
				content.put("created_date", item.getCreatDate());
				content.put("last_visit_date", item.getLastVisitDate());
				array.put(content);
			}
			if (getUid() == null) {
				return "";
			}
			// Type "2" marks a history upload; the array built above becomes "content".
			jsonObject = initBrowserInfo(jsonObject);
			jsonObject.put("type", "2");
			jsonObject.put("content", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 将从网络上获取到的历史记录的json内容拼装为history item对象集合
	 */
	public List<WebHistoryItem> convertJsonToHistory(JSONObject json) {
		// Like the bookmark converter, a JSONException stops the loop and returns the items parsed
		// so far.
		List<WebHistoryItem> items = new ArrayList<WebHistoryItem>();
		try {
			if (json.has("version")) {
			}
			if (json.has("content")) {
				JSONArray array = json.getJSONArray("content");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					// Numeric fields are read with getString and then parsed, so the server may
					// send them either as numbers or as digit strings; org.json returns both as
					// text.
					WebHistoryItem item = new WebHistoryItem(
							object.getString("title"), object.getString("url"),
							Integer.valueOf(object.getString("visits")),
							null, Long.parseLong(object.getString("created_date")),
							Long.parseLong(object.getString("last_visit_date")));
					items.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * 拼装设置内容的上传json
	 */
	public JSONObject createSettingsUploadJson() {
		// The settings upload puts one object under "content", not an array, which is why
		// isResultCorrect treats type "3" specially.
		JSONObject rootObject = new JSONObject();
		JSONObject contentObject = new JSONObject();

		try {

			rootObject = initBrowserInfo(rootObject);
			rootObject.put("type", "3");
			contentObject.put("all_nevershow", BrowserDataManager
					.getInstance().getAllNevershow());
			contentObject.put("incognito_mode", BrowserDataManager
					.getInstance().getIncognitoMode());
			contentObject.put("text_size",
					BrowserDataManager.getInstance().getTextSize());
			// videofullscreen is sent only when DevicesInfo.isLetvDevice() is true;
			// saveJsonAsSettings applies it whenever it is present.
			if (DevicesInfo.isLetvDevice()) {
				contentObject.put("videofullscreen",
						BrowserDataManager.getInstance().getVideoFullscreen());
			}
			contentObject.put("start_livetv", BrowserDataManager
					.getInstance().getStartLivetv());
			contentObject.put("baidu_player_sharepreferences",
					BrowserDataManager.getInstance().getBaiduPlayerSharepreferences());
			contentObject.put("mouse_sensitivity", BrowserDataManager
					.getInstance().getMouseSensitivity());
			contentObject.put("change_ua",
					BrowserDataManager.getInstance().getChangeUa());
			contentObject.put("virtual_mouse", BrowserDataManager
					.getInstance().getVirtualMouse());

			// If any put above throws, "content" is never attached and the returned object carries
			// only the header and type.
			rootObject.put("content", contentObject);

		} catch (JSONException e) {
			if (LeDataSyncLog.NEED_LOG) {
				Log.e(LeDataSync.class.toString(),
						"creat settinsg upload json", e);
			}
		}
		if (LeDataSyncLog.NEED_LOG) {
			Log.i(LeDataSync.class.toString(), " setting upload json = "
					+ rootObject.toString());
		}
		return rootObject;
	}

	/**
	 * 将json中的设置类型的内容保存到设置中
	 */
	public void saveJsonAsSettings(JSONObject json) {
		// A JSONException here is swallowed, so a value of the wrong type stops all later keys
		// from being applied without any log.
		try {
			if (json.has("version")) {
			}
			if (json.has("content")) {
				JSONObject object = json.getJSONObject("content");
				// Each setting is applied only when its key is present, so a partial content
				// object changes only those settings and leaves the rest as they are.
				if (object.has("all_nevershow")) {
					BrowserDataManager.getInstance().setAllNevershow(object
							.getBoolean("all_nevershow"));
				}
				if (object.has("incognito_mode")) {
					BrowserDataManager.getInstance().setIncognitoMode(object
							.getBoolean("incognito_mode"));
				}
				if (object.has("text_size")) {
					BrowserDataManager.getInstance().setTextSize(object
							.getString("text_size"));
				}
				if (object.has("videofullscreen")) {
					BrowserDataManager.getInstance().setVideoFullscreen(object
							.getBoolean("videofullscreen"));
				}
				if (object.has("start_livetv")) {
					BrowserDataManager.getInstance().setStartLivetv(object
							.getBoolean("start_livetv"));
				}
				if (object.has("baidu_player_sharepreferences")) {
					BrowserDataManager.getInstance().setBaiduPlayerSharepreferences(object
							.getInt("baidu_player_sharepreferences"));
				}
				if (object.has("mouse_sensitivity")) {
					BrowserDataManager.getInstance().setMouseSensitivity(object
							.getInt("mouse_sensitivity"));
				}
				if (object.has("change_ua")) {
					BrowserDataManager.getInstance().setChangeUa(object
							.getString("change_ua"));
				}
				if (object.has("virtual_mouse")) {
					BrowserDataManager.getInstance().setVirtualMouse(object
							.getBoolean("virtual_mouse"));
				}

			}
		} catch (JSONException e) {

		}
	}

	/**
	 * 保存单条历史对象的变化,返回一条操作记录对应的json串
	 */
	public JSONObject createWebHistoryModifyJson(WebHistoryItem item,
			String action) {
		// The header is added before the try block. The result has the shape {header, content:
		// {"2": {version, operate: [{action, record}]}}}, the same shape that
		// addHistoryActionToJson extends.
		JSONObject root = new JSONObject();
		root = initBrowserInfo(root);
		try {
			JSONObject record = new JSONObject();
			// A "delete" record carries only the url; every other action sends the full history
			// fields.
			if (action.equals("delete")) {
				record.put("url", item.getUrl());
			} else {
				record.put("title", item.getTitle());
				record.put("url", item.getUrl());
				record.put("visits", item.getVisitCount());
				record.put("created_date", item.getCreatDate());
				record.put("last_visit_date", item.getLastVisitDate());
			}
			JSONObject operation = new JSONObject();
			operation.put("action", action);
			operation.put("record", record);
			JSONArray operater = new JSONArray();
			operater.put(operation);
			JSONObject content = new JSONObject();
			// The entry is stamped with the stored history version, "0" if none has been saved
			// yet.
			content.put("version", SharePreferenceProperties.get(
					"webhistory_version", "0"));
			content.put("operate", operater);
			JSONObject temp = new JSONObject();
			temp.put("2", content);
			root.put("content", temp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * 保存单条bookmark对象的变化,返回一条操作记录对应的json串
	 */
	public JSONObject createBookmarkModifyJson(BookmarkItem item, String action) {
		// Builds the same single-action shape as the history version, but under module key "1"
		// with the bookmark version.
		JSONObject rootObject = new JSONObject();
		rootObject = initBrowserInfo(rootObject);
		try {
			JSONObject record = new JSONObject();
			// Delete records hold only the url; other actions add title and the type as "form".
			if (action.equals("delete")) {
				record.put("url", item.getUrl());
			} else {

				record.put("title", item.getTitle());
				record.put("url", item.getUrl());
				record.put("form", item.getType());
			}
			JSONObject operation = new JSONObject();
			operation.put("action", action);
			operation.put("record", record);
			JSONArray operater = new JSONArray();
			operater.put(operation);
			JSONObject content = new JSONObject();
			content.put("version", SharePreferenceProperties.get(
					"bookmark_version", "0"));
			content.put("operate", operater);
			JSONObject temp = new JSONObject();
			temp.put("1", content);
			rootObject.put("content", temp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rootObject;
	}

	/**
	 * 生成change的json操作
	 */
	public JSONObject createSettingChangeJson(String key, Object value) {
		// The record is the single pair {key: value}, always wrapped in a "change" action under
		// module key "3".
		JSONObject rootObject = new JSONObject();
		rootObject = initBrowserInfo(rootObject);
		try {
			JSONObject record = new JSONObject();
			record.put(key, value);
			JSONObject operation = new JSONObject();
			operation.put("action", "change");
			operation.put("record", record);
			JSONArray actionArray = new JSONArray();
			actionArray.put(operation);
			JSONObject content = new JSONObject();
			content.put("version", SharePreferenceProperties.get(
					"setting_version", "0"));
			content.put("operate", actionArray);
			JSONObject temp = new JSONObject();
			temp.put("3", content);
			rootObject.put("content", temp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rootObject;
	}

	/**
	 * 拼装webhistory单个删除的action对应json对象
	 */
	public JSONObject createWebHistoryDeleteJson(String url) {
		// Unlike createBookmarkDeleteJson, this puts type "2" and version at the top level, and
		// "content" is the bare action array with no module key, so checkModifyJson and the add*
		// methods find no module entry in it.
		JSONObject rootObject = new JSONObject();
		JSONObject record = null;
		rootObject = initBrowserInfo(rootObject);
		try {
			record = new JSONObject();
			record.put("url", url);

			JSONObject action = new JSONObject();
			action.put("action", "delete");
			action.put("record", record);

			JSONArray arrayContent = new JSONArray();
			arrayContent.put(action);

			rootObject.put("type", "2");
			rootObject.put("version", SharePreferenceProperties.get(
					"webhistory_version", "0"));
			rootObject.put("content", arrayContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootObject;
	}

	/**
	 * 拼装bookmark单个删除的action对应json对象
	 */
	public JSONObject createBookmarkDeleteJson(String url) {
		// Produces the nested module-"1" shape, the same one createBookmarkModifyJson gives for a
		// "delete" action.
		JSONObject rootObject = new JSONObject();
		JSONObject record = null;
		rootObject = initBrowserInfo(rootObject);
		try {
			record = new JSONObject();
			record.put("url", url);

			JSONObject action = new JSONObject();
			action.put("action", "delete");
			action.put("record", record);

			JSONArray arrayContent = new JSONArray();
			arrayContent.put(action);

			JSONObject content = new JSONObject();
			content.put("version", SharePreferenceProperties.get(
					"bookmark_version", "0"));
			content.put("operate", arrayContent);

			JSONObject tempObject = new JSONObject();

			tempObject.put("1", content);
			rootObject.put("content", tempObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rootObject;
	}

	/**
	 * 清空模块数据时的json内容
	 */
	public JSONObject createModuleClearJson(String type) {
		// Only the header and the given module type are sent; no content is included.
		JSONObject rootObject = new JSONObject();
		rootObject = initBrowserInfo(rootObject);
		try {
			rootObject.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootObject;
	}

	/**
	 * 在原有的json中追加收藏删除action,超过200条时移除最早的一条
	 */
	public JSONObject addBookmarkDeleteToJson(JSONObject json, String url) {

		// The delete action is built first so it can be added to an existing queue or to a new
		// one.
		try {
			JSONObject record = new JSONObject();
			record.put("url", url);
			JSONObject operation = new JSONObject();
			operation.put("action", "delete");
			operation.put("record", record);

			// A JSON with no "content" at all is not extended; the method returns null instead.
			if (json.has("content")) {
				JSONObject contentObject = json.getJSONObject("content");
				if (contentObject.has("1")) {
					JSONObject bookmarkObject = contentObject
							.getJSONObject("1");
					JSONArray operateArray = bookmarkObject
							.getJSONArray("operate");
					// The queue is capped at 200: with 200 queued actions the oldest is dropped
					// and the new one appended, leaving 200.
					if (operateArray.length() >= 200) {
						// JSONArray.remove exists only from API 19, so older systems copy every
						// element but the first into a new array.
						if (Build.VERSION.SDK_INT >= 19) {
							operateArray.remove(0);
						} else {
							JSONArray newOperateArray = new JSONArray();
							for (int i = 1; i < operateArray.length(); i++) {
								newOperateArray.put(operateArray.get(i));
							}
							operateArray = newOperateArray;
						}

					}
					operateArray.put(operation);
					// Putting the array back is needed on the pre-19 path, where operateArray is a
					// new object, not the one stored in bookmarkObject.
					bookmarkObject.put("operate", operateArray);
					contentObject.put("1", bookmarkObject);
				} else {
					// The first action for this module creates its entry stamped with the stored
					// bookmark version.
					JSONArray newArray = new JSONArray();
					newArray.put(operation);
					JSONObject bookmarkObject = new JSONObject();
					bookmarkObject
							.put("version",
									SharePreferenceProperties
											.get("bookmark_version",
													"0"));
					bookmarkObject.put("operate", newArray);
					contentObject.put("1", bookmarkObject);
				}
				json.put("content", contentObject);
			} else {
				// Callers get null, not the input, when there was no content to add to.
				json = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 在原有的json中追加收藏操作action,超过200条时移除最早的一条
	 */
	public JSONObject addBookmarkActionToJson(JSONObject json,
			BookmarkItem item, String action) {

		try {
			JSONObject record = new JSONObject();
			// The record follows createBookmarkModifyJson: url only for "delete", otherwise title,
			// url and form.
			if (action.equals("delete")) {
				record.put("url", item.getUrl());
			} else {
				record.put("title", item.getTitle());
				record.put("url", item.getUrl());
				record.put("form", item.getType());
			}
			JSONObject operation = new JSONObject();
			operation.put("action", action);
			operation.put("record", record);

			if (json.has("content")) {
				JSONObject contentObject = json.getJSONObject("content");
				if (contentObject.has("1")) {
					JSONObject bookmarkObject = contentObject
							.getJSONObject("1");
					JSONArray operateArray = bookmarkObject
							.getJSONArray("operate");
					// Same 200-action cap, and same pre-API-19 copy, as addBookmarkDeleteToJson.
					if (operateArray.length() >= 200) {
						if (Build.VERSION.SDK_INT >= 19) {
							operateArray.remove(0);
						} else {
							JSONArray newOperateArray = new JSONArray();
							for (int i = 1; i < operateArray.length(); i++) {
								newOperateArray.put(operateArray.get(i));
							}
							operateArray = newOperateArray;
						}

					}
					operateArray.put(operation);
					bookmarkObject.put("operate", operateArray);
					contentObject.put("1", bookmarkObject);
				} else {
					JSONArray newArray = new JSONArray();
					newArray.put(operation);
					JSONObject bookmarkObject = new JSONObject();
					bookmarkObject
							.put("version",
									SharePreferenceProperties
											.get("bookmark_version",
													"0"));
					bookmarkObject.put("operate", newArray);
					contentObject.put("1", bookmarkObject);
				}
				json.put("content", contentObject);
			} else {
				// As in the other add methods, null is returned when the JSON has no "content".
				json = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 在原有的json中追加历史操作action,超过200条时移除最早的一条
	 */
	public JSONObject addHistoryActionToJson(JSONObject json,
			WebHistoryItem item, String action) {
		try {
			JSONObject record = new JSONObject();
			// Record fields match createWebHistoryModifyJson, so queued and single actions have
			// the same form.
			if (action.equals("delete")) {
				record.put("url", item.getUrl());
			} else {
				record.put("title", item.getTitle());
				record.put("url", item.getUrl());
				record.put("visits", item.getVisitCount());
				record.put("created_date", item.getCreatDate());
				record.put("last_visit_date", item.getLastVisitDate());
			}
			JSONObject operation = new JSONObject();
			operation.put("action", action);
			operation.put("record", record);
			if (json.has("content")) {
				JSONObject contentObject = json.getJSONObject("content");
				if (contentObject.has("2")) {
					JSONObject historyObject = contentObject.getJSONObject("2");
					JSONArray operateArray = historyObject
							.getJSONArray("operate");
					// History actions share the 200-entry cap: the oldest entry is dropped before
					// the new one is appended.
					if (operateArray.length() >= 200) {
						if (Build.VERSION.SDK_INT >= 19) {
							operateArray.remove(0);
						} else {

							JSONArray newOperateArray = new JSONArray();
							for (int i = 1; i < operateArray.length(); i++) {
								newOperateArray.put(operateArray.get(i));
							}
							operateArray = newOperateArray;
						}
					}
					operateArray.put(operation);
					historyObject.put("operate", operateArray);
					contentObject.put("2", historyObject);
				} else {
					JSONArray newArray = new JSONArray();
					newArray.put(operation);
					// A new history entry takes the stored history version, or "0" when none is
					// saved.
					JSONObject historyObject = new JSONObject();
					historyObject
							.put("version",
									SharePreferenceProperties
											.get("webhistory_version",
													"0"));
					historyObject.put("operate", newArray);
					contentObject.put("2", historyObject);
				}
				json.put("content", contentObject);
			} else {
				json = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 在原有的json中追加设置change action,已有同名键时只更新其值
	 */
	public JSONObject addSettingActionToJson(JSONObject json, String key,
			Object value) {

		try {
			JSONObject record = new JSONObject();
			record.put(key, value);
			JSONObject operation = new JSONObject();
			operation.put("action", "change");
			operation.put("record", record);
			if (json.has("content")) {
				JSONObject contentObject = json.getJSONObject("content");
				if (contentObject.has("3")) {
					JSONObject settingObject = contentObject.getJSONObject("3");
					JSONArray operateArray = settingObject
							.getJSONArray("operate");
					// Settings are not capped; instead the queue is scanned for a record that
					// already holds this key.
					for (int i = 0; i < operateArray.length(); i++) {
						JSONObject object = operateArray.getJSONObject(i);
						JSONObject contentJsonObject = object
								.getJSONObject("record");
						if (contentJsonObject.has(key)) {
							// The matching record is updated in place and the method returns at
							// once, so the queue never holds two changes for one key; setting
							// text_size twice leaves one action with the latest value.
							contentJsonObject.put(key, value);
							settingObject.put("operate", operateArray);
							contentObject.put("3", settingObject);
							json.put("content", contentObject);
							return json;
						}
					}
					// Only a key not yet queued adds a new change action at the end.
					operateArray.put(operation);
					settingObject.put("operate", operateArray);
					contentObject.put("3", settingObject);
				} else {
					JSONArray newArray = new JSONArray();
					newArray.put(operation);
					JSONObject settingObject = new JSONObject();
					settingObject
							.put("version",
									SharePreferenceProperties.get(
											"setting_version",
											"0"));
					settingObject.put("operate", newArray);
					contentObject.put("3", settingObject);
				}
				json.put("content", contentObject);
			} else {
				// Returns null when the JSON has no "content", like the other add methods.
				json = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 从url中解析"json="之后的json字符串
	 */
	public JSONObject getJSONFromUrl(String url) {
		// Everything after "json=" is parsed; for "a=1&json={...}" startIndex is 4 and parsing
		// begins at index 9. A parse failure returns null.
		int startIndex = url.indexOf("json=");
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(url.substring(startIndex + 5,
					url.length()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 判断接口返回的json内容是否非空
	 */
	public boolean isResultCorrect(JSONObject json) {
		boolean result = false;
		try {
			// Settings responses carry an object in "content"; every other type carries an array,
			// and either counts only when non-empty.
			if (json.has("type") && json.getString("type").equals("3")) {
				if (json.has("content")
						&& json.getJSONObject("content").length() != 0) {
					result = true;
				}
			} else {

				// When content is an object here, getJSONArray throws, the exception is caught,
				// and the result stays false.
				if (json.has("content")
						&& json.getJSONArray("content").length() != 0) {
					result = true;
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 检测用于修改本地对象生成的json串是否有数据
	 */
	public boolean checkModifyJson(JSONObject json) {

		try {
			// True only when content holds at least one module entry; a JSON with no "content" or
			// an empty one returns false.
			if (json.has("content")) {
				JSONObject object = json.getJSONObject("content");
				return object.has("1") || object.has("2")
						|| object.has("3") ? true : false;
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 清除指定模块的action,返回修改后的json
	 */
	public JSONObject clearActionForType(String jsonString, String type) {
		JSONObject json = null;
		try {
			// The stored string is parsed fresh, so removing a module changes only the returned
			// object; a parse failure returns null.
			json = new JSONObject(jsonString);
			if (json.has("content")) {
				JSONObject object = json.getJSONObject("content");
				// Only the chosen module's queue is removed; the other modules and the header
				// stay, and an unknown type returns the JSON unchanged.
				switch (type) {
				case "1":
					if (object.has("1")) {
						object.remove("1");
					}
					break;
				case "2":
					if (object.has("2")) {
						object.remove("2");
					}
					break;
				case "3":
					if (object.has("3")) {
						object.remove("3");
					}
					break;

				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (LeDataSyncLog.NEED_LOG) {
			Log.i(LeDataSync.class.toString(),
					" after clear action json = " + json);
		}
		return json;
	}

}
