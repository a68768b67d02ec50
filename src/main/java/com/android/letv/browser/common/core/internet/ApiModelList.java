package com.android.letv.browser.common.core.internet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of models parsed from a JSON array. Each element becomes a new instance of the
 * prototype's class, which therefore needs a public no-argument constructor.
 */
public class ApiModelList<T extends ApiModel> extends ApiModel {

    private final T prototype;

    private final List<T> list = new ArrayList<T>();

    public ApiModelList(T prototype) {
        this.prototype = prototype;
    }

    /**
     * Replaces the list with the elements of the given JSON array. Text that is not an array
     * leaves the list empty.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void parseJson(String jsonString) throws JSONException {
        list.clear();
        JsonElement root;
        try {
            root = JsonParser.parseString(jsonString);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
        if (!root.isJsonArray()) {
            return;
        }
        JsonArray array = root.getAsJsonArray();
        for (JsonElement element : array) {
            T item;
            try {
                item = (T) prototype.getClass().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("cannot create " + prototype.getClass().getName(), e);
            }
            item.parseJson(element.toString());
            item.setAvailable(true);
            list.add(item);
        }
    }

    public List<T> getList() {
        return list;
    }

    public int getCountOfList() {
        return list.size();
    }
}
