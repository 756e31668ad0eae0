/*
 * A SpannableStringBuilder that appends text and styles just that text in one chained call,
 * setting every span with the exclusive-exclusive flags held in spanFlags.
 */
package app.text;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class StyledTextBuilder extends SpannableStringBuilder {
    private int spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

    public StyledTextBuilder() {
        super("");
    }

    public StyledTextBuilder(CharSequence text) {
        super(text);
    }

    private void applySpan(Object span, int start, int end) {
        setSpan(span, start, end, spanFlags);
    }

    @Override
    public StyledTextBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    public StyledTextBuilder appendWithSpan(CharSequence text, Object span) {
        append(text);
        // After the append, the new text is the last text.length() chars: with "ab" held and "cde"
        // appended, length() is 5 and the span covers 2 to 5.
        applySpan(span, length() - text.length(), length());
        return this;
    }

    public StyledTextBuilder appendWithSpans(CharSequence text, Object... spans) {
        append(text);
        // Every span gets the same range, which is the text just appended.
        for (Object span : spans) {
            applySpan(span, length() - text.length(), length());
        }
        return this;
    }
}
