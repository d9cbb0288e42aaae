/*
 * URL span that draws like a normal link but without an underline; BusinessCardView puts it in
 * place of Linkify's spans.
 */
package com.rendaza.sharewiiz;

import android.text.TextPaint;
import android.text.style.URLSpan;

class URLSpanNoUnderline extends URLSpan {

    final BusinessCardView cardView;

    public URLSpanNoUnderline(BusinessCardView view, String url) {
        super(url);
        cardView = view;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Must follow the super call, which applies the link colour and the underline.
        ds.setUnderlineText(false);
    }
}
