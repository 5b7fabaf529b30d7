/*
 * Handles taps on links inside a TextView. It maps the touch point to a character offset and looks
 * for a URLSpan there; on release it shares the link, offers to copy it, or opens it, depending on
 * its prefix. A nested listener does the copying from a Snackbar action.
 */
package hr.norteren;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

public final class LinkTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        CharSequence text = widget.getText();
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
        int action = event.getAction();
        int x;
        int y;
        // DOWN and UP are both consumed over a link, but only UP acts.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            x = (int) event.getX();
            y = (int) event.getY();
            // Touch coordinates are made relative to the text by removing padding and adding
            // scroll; e.g. x 50 with left padding 10 and no scroll gives 40. Then the line under y
            // and the offset nearest x on that line are looked up.
            int x2 = (x - widget.getTotalPaddingLeft()) + widget.getScrollX();
            y = (y - widget.getTotalPaddingTop()) + widget.getScrollY();
            Layout layout = widget.getLayout();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x2);
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    try {
                        String url = link[0].getURL();
                        // The prefix "Reddit_Offline_Share:" is 21 characters long, so
                        // substring(21) leaves the bare reddit URL, which is shared through a
                        // chooser.
                        if (url.startsWith("Reddit_Offline_Share:https://www.reddit.com")) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, url.substring(21));
                            shareIntent.setType("text/plain");
                            shareIntent = Intent.createChooser(shareIntent, "Share via");
                            v.getContext().startActivity(shareIntent);
                        } else if (url.startsWith("/r/") || url.startsWith("/u/")) {
                            Snackbar.make(v, url, Snackbar.LENGTH_LONG).setAction("Copy", new CopyLinkListener(url, v)).show();
                        } else {
                            // Any other link gets the span's default click handling.
                            link[0].onClick(widget);
                        }
                    } catch (Exception e) {
                        Crashlytics.log("Invalid link: " + link[0].getURL());
                        Crashlytics.logException(e);
                    }
                    return true;
                }
                return true;
            }
        }
        // Other actions, or touches away from a link, return false so the view handles them
        // normally.
        return false;
    }

    private static class CopyLinkListener implements View.OnClickListener {
        final String copyLink;
        final View view;

        CopyLinkListener(String link, View view) {
            this.copyLink = link;
            this.view = view;
        }

        @Override
        public final void onClick(View v) {
            // Drops the three-character prefix, so "/r/pics" is copied as "pics".
            String name = this.copyLink.substring(3);
            ClipboardManager clipboard = (ClipboardManager) this.view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("name", name);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            Snackbar.make(this.view, "\"" + name + "\" copied.", Snackbar.LENGTH_SHORT).show();
        }
    }
}
