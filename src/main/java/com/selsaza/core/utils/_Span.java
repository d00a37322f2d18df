/*
 * Keeps the start index of the last append and has every setter wrap the range from there to the
 * end, so several styles can stack on one piece while earlier pieces stay untouched.
 */
package com.selsaza.core.utils;

import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Builds styled text piece by piece; each setter styles the last appended piece.
 */
public class _Span {

    public static SpanBuilder newSpan(CharSequence text) {
        return new SpanBuilder().append(text);
    }

    public static class SpanBuilder {

        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        private int start;

        public SpanBuilder append(CharSequence text) {
            // Example: newSpan("Total ").append("12.50").setTextColor(red) colors only 12.50,
            // because start is 6.
            start = builder.length();
            builder.append(text);
            return this;
        }

        private SpanBuilder span(Object what) {
            // EXCLUSIVE_EXCLUSIVE keeps text appended later outside this span, even though the
            // span ends at the current end.
            builder.setSpan(what, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpanBuilder setTextColor(int color) {
            return span(new ForegroundColorSpan(color));
        }

        /**
         * Size in dp.
         */
        public SpanBuilder setTextSize(int size) {
            return span(new AbsoluteSizeSpan(size, true));
        }

        /**
         * Makes the piece clickable in the given TextView; its color is kept and not underlined.
         */
        public SpanBuilder setOnClickListener(TextView textView, final View.OnClickListener listener) {
            // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan; it is
            // set again on each call.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return span(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                }
            });
        }

        public CharSequence build() {
            // Returns the live builder, not a copy, so appending afterwards changes text already
            // handed out.
            return builder;
        }
    }
}
