/*
 * Holds one comment prepared for display and builds its visible header, spoken description, body
 * and indent color. The constructor copies a row from hr.norteren.reader.Comment. CommentsFragment
 * then toggles collapsed and fills replies with the hidden descendants, and the getters check
 * collapsed to choose between the normal and the folded form.
 */
package hr.norteren;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.Calendar;
import java.util.List;

public class Comment {
	Spanned bodyHtmlSpanned;
	String author;
	long created_utc;
	/**
	 * Descendants hidden while this comment is collapsed, kept in list order; stays null until the
	 * comment is first collapsed.
	 */
	List<Comment> replies;
	boolean isOP;
	int level, score, gilded;
	boolean collapsed = false, score_hidden;

	private static String SPACES = "&nbsp;";

	/**
	 * The row of a comment parsed by reader.CommentFetcher; its depth is this level.
	 */
	Comment(hr.norteren.reader.Comment c) {
		bodyHtmlSpanned = c.getBodyText();
		author = c.author;
		created_utc = c.createdUtc;
		isOP = c.isOp;
		level = c.depth;
		score = c.score;
		gilded = c.gilded;
		score_hidden = c.scoreHidden;
	}
	
	Spanned getHeaderSpanned() {
		// Return a collapsed comment message
		if ( collapsed ) {
			// The collapse handler sets replies before setting collapsed, so its size is the count
			// of hidden rows, e.g. "Show this comment and 3 more."
			String collapsed_html = "<b>[+]&nbsp</b><font color='"+ThemeHandler._FG_Secondary_String+"'>Show this comment";
			if ( replies.size() > 0 )
				collapsed_html += " and "+replies.size()+" more";
			return Html.fromHtml(collapsed_html+".</font>");		
		}

		// Return a regular comment header
		StringBuilder sb = new StringBuilder(150);
		
		// Add the author and points		
		sb.append("<b>");
		sb.append(author);
		sb.append("</b>");
		sb.append(SPACES);
		sb.append("<font color='");
		
		// Scores below 1 get the downvote color and scores above 10 the upvote color; scores from
		// 1 to 10 leave the color attribute empty.
		if ( score < 1 ) sb.append(ThemeHandler._COLOR_DOWNVOTE_STRING);
		else if ( score > 10 ) sb.append(ThemeHandler._COLOR_UPVOTE_STRING);
		
		sb.append("'>");
		if ( score_hidden )
			sb.append("[score hidden]");
		else
		{
			sb.append(score);
			sb.append(" pt");
			// Only 1 and -1 are singular: 0 pts, 1 pt, -1 pt, 5 pts.
			if ( score != 1 && score != -1 ) sb.append("s");
		}
		sb.append("</font>");
		sb.append(SPACES);
		
		// Add the time from post
		String time_passed = (String) DateUtils.getRelativeTimeSpanString(created_utc*1000L);
		Calendar cal = Calendar.getInstance();
		// On April 1 the relative time is reworded, e.g. "2 hours ago" becomes "2 hours in the
		// future".
		if ( cal.get(Calendar.MONTH) == Calendar.APRIL && cal.get(Calendar.DAY_OF_MONTH) == 1 ) {
			time_passed = time_passed.replace("ago", "in the future").replace("Yesterday", "Tomorrow");
		}
		sb.append(time_passed);
		sb.append(SPACES);

		// Add the gold symbol
		if ( gilded > 0 ) {
			sb.append(SPACES).append("<font color='#cc8800'><b>");
			if ( gilded > 1) sb.append(String.valueOf(gilded)).append("x ");
			sb.append("(G)</b></font>");
		}

		Spannable ret = (Spannable) Html.fromHtml(sb.toString());
		
		// Apply the span for OP
		if ( isOP ) {
			// The tags add no characters, so the author name is the first author.length()
			// characters and the spans cover exactly it; the theme's foreground and background
			// colors are swapped to highlight the poster.
			ret.setSpan(new ForegroundColorSpan(ThemeHandler._BG_Primary_Int), 0, author.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ret.setSpan(new BackgroundColorSpan(ThemeHandler._FG_Secondary_Int), 0, author.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
			
		return ret;
	}

	public String getHeaderDescription () {

		StringBuilder sb = new StringBuilder(100);
		
		if ( gilded > 0 ) sb.append("Gilded ");
		
		if ( level == 0 ) sb.append("Top level comment: ");
		else {
			sb.append("Level ");
			sb.append(level);
			sb.append(" reply: ");
		}

		if ( collapsed ) {
			sb.append(" Collapsed. Tap here to show this comment and its replies.");
			return sb.toString();
		}		

		sb.append("Posted by ");
		sb.append(author);
		sb.append(". Received ");
		sb.append(score);
		sb.append(" points, since ");
		sb.append((String) DateUtils.getRelativeTimeSpanString(created_utc*1000L));
		sb.append(".");
		
		return sb.toString();
	}

	Spanned getBodySpanned()
	{
		// Null tells the adapter to hide the body view.
		if ( collapsed ) return null;
		return bodyHtmlSpanned;
	}	
	
	int getLevelColor() {
		if ( level == 0 )
			return Color.TRANSPARENT;
		
		// Levels cycle through six half-transparent colors, so levels 1 and 7 are both blue.
		switch (level % 6) {
		case 0:
			return 0x80e5e000; // yellow
		case 1:
			return 0x800096e5; // blue
		case 2:
			return 0x80d100e5; // purple
		case 3:
			return 0x80e5b200; // orange
		case 4:
			return 0x8000e5b6; // teal
		case 5:
			return 0x80e50017; // red
			
		default:
			break;		
		}
		return Color.BLACK;
	}

}
