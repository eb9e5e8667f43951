/*
 * Clickable text span for a topic: a click opens the topic's section with the given arguments
 * unless an activity is already launching or links are disabled. The span is drawn in its color
 * only while links are enabled.
 */
package flipboard.util;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import flipboard.model.Author;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;

final class TopicLinkSpan extends ClickableSpan {
    final Bundle args;
    final int color;
    final Author topic;

    TopicLinkSpan(Author author, Bundle bundle, int color) {
        this.topic = author;
        this.args = bundle;
        this.color = color;
    }

    @Override
    public final void onClick(View view) {
        if (!FlipboardManager.instance.isLaunchingActivity() && !FlipboardManager.linksDisabled) {
            LinkifyUtil.openSection(new Section2(this.topic), view.getContext(), this.args);
            view.setTag(Boolean.valueOf(true));
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        if (!FlipboardManager.linksDisabled) {
            // With links disabled, the paint is left unchanged.
            textPaint.setColor(this.color);
        }
    }
}
