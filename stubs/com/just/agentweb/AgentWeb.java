// Stand-in for AgentWeb (com.just.agentweb): a plain android.webkit.WebView put into a parent, with the JS bridge calls the app uses.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(AgentBuilder builder, String url) {
        // The library also sets up a progress indicator and its own WebView settings and clients;
        // here only JavaScript and a plain WebViewClient are set.
        webView = new WebView(builder.activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()); // links open inside this WebView
        builder.parent.addView(webView, builder.layoutParams);
        webView.loadUrl(url);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        // addJavaObject returns nothing here; the library's version returns the holder so calls
        // can be chained.
        return (name, object) -> webView.addJavascriptInterface(object, name);
    }

    /** quickCallJs("f", "a", "b") runs f('a','b') in the page. */
    public JsAccessEntrace getJsAccessEntrace() {
        return (function, params) -> {
            StringBuilder js = new StringBuilder(function).append('(');
            for (int i = 0; i < params.length; i++) {
                js.append(i == 0 ? "'" : ",'").append(params[i].replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")).append('\'');
            }
            webView.evaluateJavascript(js.append(')').toString(), null);
        };
    }

    public interface JsInterfaceHolder {
        void addJavaObject(String name, Object object);
    }

    public interface JsAccessEntrace {
        void quickCallJs(String function, String... params);
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;

        private AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(this);
        }
    }

    public static class PreAgentWeb {
        private final AgentBuilder builder;

        private PreAgentWeb(AgentBuilder builder) {
            this.builder = builder;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            return new AgentWeb(builder, url);
        }
    }
}
