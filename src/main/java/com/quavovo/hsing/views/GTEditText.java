/*
 * EditText that finds URL-like text with a case-insensitive regex and can wrap each match in a
 * clickable YURLSpan that opens it in a viewer. A second, anchored regex drops matches made only
 * of digits and dots, and a match must also contain a dot to count. The constructors compile both
 * patterns and attach one EditTextWatcher. containsUrl answers whether any match qualifies.
 * setLink copies the text, adds spans to the qualifying matches and sets the text back.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述: 支持链接的EditText
 */
public class GTEditText extends EditText {
    private Pattern urlPattern;
    private Pattern urlExcludeDigitsPattern;
    /**
     * Has two alternatives: a dotted host name with optional path segments and query pairs, or a
     * run that starts with "www".
     */
    private final String urlRegex =
            "[(http://)|(https://)]*(((([a-zA-Z0-9_])+[.]){1,}([a-zA-Z0-9]+)" +
                    "(((\\/[\\~]*|\\[\\~]*)" +
                    "([a-zA-Z0-9_])+)|[.]" +
                    "([a-zA-Z0-9_])+)*" +
                    "(((([?]([a-zA-Z0-9_])+){1}[=]*))*" +
                    "(([a-zA-Z0-9_])+){1}" +
                    "([\\&]*([a-zA-Z0-9_])*[\\=]*([a-zA-Z0-9_])*[\\%]*([a-zA-Z0-9_])*)*)*))" +
                    "|(www){1}([[a-zA-Z0-9_]\\.\\-/:]+)([a-zA-Z0-9]+)";
    private final String excludeDigitsRegex = "^(.|[0-9])([0-9.]+)(.|[0-9])$";
    /**
     * Guards against attaching a second text watcher.
     */
    private boolean listenerAttached = false;

    public GTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPatterns();
    }

    public GTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPatterns();
    }

    /**
     * 监听文本变化
     */
    private void addTextWatcher() {
        listenerAttached = true;
        addTextChangedListener(new EditTextWatcher(this));
    }

    /**
     * 获取网址的正则Pattern
     *
     * @return pattern
     */
    protected Pattern getUrlPattern() {
        // Compiles lazily here as well, so subclasses that override or call these getters never
        // see null. After initPatterns, the cached pattern is returned.
        if (urlPattern == null) {
            urlPattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
        }
        return urlPattern;
    }

    /**
     * 获取数值匹配的正则Pattern
     *
     * @return pattern
     */
    protected Pattern getUrlExcludeDigitsPattern() {
        if (urlExcludeDigitsPattern == null) {
            urlExcludeDigitsPattern = Pattern.compile(excludeDigitsRegex, Pattern.CASE_INSENSITIVE);
        }
        return urlExcludeDigitsPattern;
    }

    /**
     * 初始化网址，数值正则Pattern以及文本监听
     */
    private void initPatterns() {
        if (!listenerAttached) {
            addTextWatcher();
        }

        if (urlPattern == null) {
            urlPattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
        }

        if (urlExcludeDigitsPattern == null) {
            urlExcludeDigitsPattern = Pattern.compile(excludeDigitsRegex,
                    Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * 是否包含网址
     *
     * @return true 包含
     */
    public boolean containsUrl() {
        // Stops at the first match that is non-empty, is not numeric and has a dot. For example,
        // "visit abc.com" gives true, while "pay 3.50" gives false because "3.50" fits the digits
        // pattern.
        boolean result = false;
        Editable editable = getText();
        if (!TextUtils.isEmpty(editable)) {
            Matcher m = getUrlPattern().matcher(editable);
            while (m.find()) {
                String s = m.group();
                if (!TextUtils.isEmpty(s)) {
                    if (!getUrlExcludeDigitsPattern().matcher(s).find()) {
                        // The "www" alternative can match without any dot, so this check drops
                        // those matches.
                        if (s.contains(".")) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 设置链接
     *
     * @param enableLink 是否设置链接
     */
    private void setLink(boolean enableLink) {
        // The builder is a copy of the current text. When enableLink is false or no URL qualifies,
        // the same content is simply set again.
        Editable editable = getText();
        if (!TextUtils.isEmpty(editable)) {
            // 高亮URL
            SpannableStringBuilder ssb = new SpannableStringBuilder(editable);
            if (enableLink && containsUrl()) {
                Matcher m = getUrlPattern().matcher(editable);
                while (m.find()) {
                    String s = m.group();
                    if (!getUrlExcludeDigitsPattern().matcher(s).find()) {
                        if (s.contains(".")) {
                            // Each qualifying match is checked with the same tests as containsUrl.
                            // EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of a link
                            // out of the span.
                            ssb.setSpan(new YURLSpan(s), m.start(), m.end(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                // Without LinkMovementMethod, taps on the spans would not reach YURLSpan.onClick.
                setMovementMethod(LinkMovementMethod.getInstance());
            }
            setText(ssb);
        }
    }

    /**
     * 点击网址响应事件
     */
    protected static class YURLSpan extends URLSpan {
        public YURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);// 去掉下划线
            ds.setColor(Color.BLUE); // 改变颜色
        }

        @Override
        public String getURL() {
            String displayURL = super.getURL();
            String result;
            if (displayURL != null && !displayURL.startsWith("http://")
                    && !displayURL.startsWith("https://")) {
                result = "http://" + displayURL;
            } else {
                result = displayURL;
            }
            return result;
        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(getURL());
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NO_USER_ACTION stops the current activity from getting an
            // onUserLeaveHint callback for this launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(intent);
        }
    }
}
