package com.box.boxjavalibv2.jsonparsing;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.jsonparsing.BoxJSONParser: writes a
 * BoxObject's fields as a JSON object and reads them back into an instance of the given class; a
 * nested object with a "type" becomes the resource hub's class for it.
 */

import com.box.boxjavalibv2.dao.BoxObject;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.BoxJSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxJSONParser implements IBoxJSONParser {

	private final IBoxResourceHub hub;

	public BoxJSONParser(IBoxResourceHub hub) {
		this.hub = hub;
	}

	public String convertBoxObjectToJSONString(Object object) throws BoxJSONException {
		try {
			return toJSON(object).toString();
		} catch (JSONException e) {
			throw new BoxJSONException(e);
		}
	}

	public <T> T parseIntoBoxObject(String jsonString, Class<T> theClass) throws BoxJSONException {
		try {
			JSONObject json = new JSONObject(jsonString);
			T ret = theClass.newInstance();
			if (ret instanceof BoxObject) {
				fill((BoxObject) ret, json);
			}
			return ret;
		} catch (JSONException e) {
			throw new BoxJSONException(e);
		} catch (InstantiationException e) {
			throw new BoxJSONException(e);
		} catch (IllegalAccessException e) {
			throw new BoxJSONException(e);
		}
	}

	private void fill(BoxObject target, JSONObject json) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			target.put(key, fromJSON(json.get(key)));
		}
	}

	private Object fromJSON(Object value) throws JSONException {
		if (value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJSON(array.get(i)));
			}
			return list;
		}
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			Class<? extends BoxTypedObject> cls = hub == null ? null : hub.getClassForType(json.optString("type", null));
			if (cls != null) {
				try {
					BoxObject obj = cls.newInstance();
					fill(obj, json);
					return obj;
				} catch (InstantiationException e) {
					throw new JSONException(e.toString());
				} catch (IllegalAccessException e) {
					throw new JSONException(e.toString());
				}
			}
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, fromJSON(json.get(key)));
			}
			return map;
		}
		return value;
	}

	private static Object toJSON(Object value) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof BoxObject) {
			return toJSON(((BoxObject) value).getProperties());
		}
		if (value instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				json.put(String.valueOf(e.getKey()), toJSON(e.getValue()));
			}
			return json;
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object o : (List<?>) value) {
				array.put(toJSON(o));
			}
			return array;
		}
		return value;
	}
}
