/*
 * Holds one parsed comment and turns it into display text: a styled header of author, score, age
 * and gilding, a rendered body, a plain description sentence and a depth-based bar color. The
 * collapsed flag switches the header, body and description to their folded forms: a short "show"
 * prompt, no body, and a tap hint. CommentFetcher fills the fields, with depth giving the nesting
 * level and isOp marking the post author's own comments.
 */
package hr.norteren.reader;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import hr.norteren.AppSettings;
import hr.norteren.ThemeUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public final class Comment implements Serializable {
    private static String NBSP = "&nbsp;";
    boolean collapsed = false;
    /**
     * Only its size is read here, to tell how many replies a collapsed prompt hides; 3 replies
     * give "Show this comment and 3 more."
     */
    List<Comment> replies;
    public int depth;
    public String author;
    String bodyHtml;
    public boolean scoreHidden;
    public int score;
    public int gilded;
    /**
     * Seconds since the epoch; multiplied by 1000 before DateUtils, which takes milliseconds.
     */
    public long createdUtc;
    public boolean isOp;

    final Spanned buildSpannedText() {
        StringBuilder headerSb = new StringBuilder(150);
        if (collapsed) {
            String message = "<b>[+]&nbsp</b>Show this comment";
            if (replies.size() > 0) {
                message += " and " + replies.size() + " more";
            }
            message += ".";
            return android.text.Html.fromHtml(message);
        }

        headerSb.append("<b>");
        headerSb.append(author);
        headerSb.append("</b>");

        headerSb.append(NBSP);
        headerSb.append("<font color='");
        // Scores of 0 or below and scores above 10 each get a color; scores 1 to 10 leave the
        // color attribute empty.
        if (score <= 0) {
            headerSb.append("#9494ff");
        } else if (score > 10) {
            headerSb.append("#ff8b60");
        }
        headerSb.append("'>");
        if (scoreHidden) {
            headerSb.append("[score hidden]");
        } else {
            headerSb.append(score);
            headerSb.append(" pt");
            // Singular only for 1 and -1: 1 gives "1 pt", 0 gives "0 pts", -5 gives "-5 pts".
            if (score != 1 && score != -1) {
                headerSb.append("s");
            }
        }
        headerSb.append("</font>");
        headerSb.append(NBSP);

        String relativeTimeSpanString = (String) android.text.format.DateUtils.getRelativeTimeSpanString(createdUtc * 1000L);

        Calendar calendar = Calendar.getInstance();

        // On April 1, with more than 1000
        // viewed posts, times read "in the future".
        if (AppSettings.getInstance().viewedPostsCount > 1000 && calendar.get(Calendar.MONTH) == Calendar.APRIL && calendar.get(Calendar.DAY_OF_MONTH) == 1) {
            relativeTimeSpanString = relativeTimeSpanString.replace("ago", "in the future").replace("Yesterday", "Tomorrow");
        }
        headerSb.append(relativeTimeSpanString);

        headerSb.append(NBSP);

        // One gilding shows "(G)"; a count of 3 shows "3x (G)".
        if (gilded > 0) {
            headerSb.append(NBSP);
            headerSb.append("<font color='#cc8800'><b>");
            if (gilded > 1) {
                headerSb.append(String.valueOf(gilded));
                headerSb.append("x ");
            }
            headerSb.append("(G)</b></font>");
        }
        Spannable headerSp = (Spannable) android.text.Html.fromHtml(headerSb.toString());
        // The header opens with the author name, so the range 0 to author.length() of the rendered
        // text covers exactly that name.
        if (isOp) {
            headerSp.setSpan(new ForegroundColorSpan(ThemeUtils.backgroundColor), 0, author.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            headerSp.setSpan(new BackgroundColorSpan(ThemeUtils.selfTextColor), 0, author.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return headerSp;
    }

    public final String describe() {
        StringBuilder sb = new StringBuilder(100);
        if (gilded > 0) {
            sb.append("Gilded ");
        }
        // Depth 0 reads "Top level comment: " and depth 2 reads "Level 2 reply: ", after an
        // optional "Gilded " prefix.
        if (depth == 0) {
            sb.append("Top level comment: ");
        } else {
            sb.append("Level ");
            sb.append(depth);
            sb.append(" reply: ");
        }
        if (collapsed) {
            sb.append(" Collapsed. Tap here to show this comment and its replies.");
        } else {
            sb.append("Posted by ").append(author).append(". Received ").append(score).append(" points, since ").append((String) android.text.format.DateUtils.getRelativeTimeSpanString(createdUtc * 1000L)).append(".");
        }
        return sb.toString();
    }

    public final Spanned getBodyText() {
        if (collapsed) {
            return null;
        } else {
            // Two passes: the inner fromHtml decodes entities into plain text, which the outer
            // pass then renders as markup, so a body escaped once ends up as styled text.
            return android.text.Html.fromHtml(android.text.Html.fromHtml(bodyHtml).toString());
        }
    }

    /**
     * Top-level comments get 0; deeper ones cycle through six colors by depth % 6, so depth 7 uses
     * the same color as depth 1.
     */
    final int getDepthColor() {
        if (depth == 0) {
            return 0;
        }
        switch (depth % 6) {
            case 0:
                return -2132418560;
            case 1:
                return -2147445019;
            case 2:
                return -2133786395;
            case 3:
                return -2132430336;
            case 4:
                return -2147424842;
            case 5:
                return -2132475881;
            default:
                return 0;
        }
    }
}
