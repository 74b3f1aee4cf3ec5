/*
 * The bridge script is injected again on every progress change, and its window[name] guard keeps
 * an object that already exists. A call matches the first static method with that name and exactly
 * one parameter more than the args; the WebView fills that extra parameter. Arguments are
 * converted only to String, int, long and double.
 */
package b.a.a;

import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the JS bridge library's chrome client: exposes the public static methods of a
 * class to the page as window[name]. Each method calls prompt() with
 * {"method": name, "args": [...]}; onJsPrompt invokes the static method with the WebView first
 * and the page's args, and confirms its result.
 */
public class a_2 extends WebChromeClient {
    private final Class<?> cls;
    private final String js;

    public a_2(String name, Class<?> cls) {
        this.cls = cls;
        StringBuilder sb = new StringBuilder("(function(){if(window." + name + ")return;var o={};");
        for (Method method : cls.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())) {
                sb.append("o.").append(method.getName()).append("=function(){return prompt(JSON.stringify(")
                        .append("{method:'").append(method.getName())
                        .append("',args:Array.prototype.slice.call(arguments)}));};");
            }
        }
        js = sb.append("window.").append(name).append("=o;})();").toString();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (Build.VERSION.SDK_INT >= 19) {
            view.evaluateJavascript(js, null);
        } else {
            view.loadUrl("javascript:" + js);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        JSONObject call;
        try {
            call = new JSONObject(message);
        } catch (Exception e) {
            // not a bridge call: the page's own prompt
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        JSONArray args = call.optJSONArray("args");
        int count = args == null ? 0 : args.length();
        for (Method method : cls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(call.optString("method"))
                    && types.length == count + 1) {
                try {
                    Object[] values = new Object[types.length];
                    values[0] = view;
                    for (int i = 0; i < count; i++) {
                        values[i + 1] = convert(args.get(i), types[i + 1]);
                    }
                    Object ret = method.invoke(null, values);
                    result.confirm(ret == null ? "" : String.valueOf(ret));
                } catch (Exception e) {
                    result.cancel();
                }
                return true;
            }
        }
        result.cancel();
        return true;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == JSONObject.NULL) {
            return null;
        } else if (type == String.class) {
            return String.valueOf(value);
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
