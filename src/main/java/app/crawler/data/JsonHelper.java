/*
 * Uses one shared Gson. fromJson reads T from the direct superclass's type argument, so it works
 * only in a subclass that names T, such as new JsonHelper<Foo>(){}.
 */
package app.crawler.data;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;

public abstract class JsonHelper<T> {
	private static final Gson GSON = new Gson();

	public T fromJson(String json) {
		return GSON.fromJson(json, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
	}

	public static String toJson(Object value) {
		return GSON.toJson(value);
	}
}
