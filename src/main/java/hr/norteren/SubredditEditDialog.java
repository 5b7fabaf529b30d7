/*
 * Shows a form for adding a subreddit entry or editing one, chosen by whether a "raw" argument is
 * present. In edit mode SubredditFormat.toBundle parses the stored entry, and its index fields
 * preselect the spinners. On a button press the fields are joined into a new entry string, and
 * ManagerActivity.updateSubreddit receives the old and new strings: adding passes null as old, and
 * Delete passes null as new.
 */
package hr.norteren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Random;

public final class SubredditEditDialog extends DialogFragment implements DialogInterface.OnClickListener {
    EditText subEdit;
    EditText nicknameEdit;
    TextView debugText;
    /**
     * The entry being edited, or null when adding; it is read from the arguments, so the fragment
     * must be created with an arguments Bundle.
     */
    String raw;
    Spinner sortSpinner;
    Spinner limitSpinner;
    Spinner syncSpinner;
    Spinner commentLimitSpinner;
    /**
     * Parsed form of raw, null when adding; its uid is reused on save.
     */
    Bundle subredditData;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = ThemeUtils.createDialogBuilder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.subreddit_edit, null);
        subEdit = (EditText) layout.findViewById(R.id.edit_sub);
        nicknameEdit = (EditText) layout.findViewById(R.id.edit_nickname);
        sortSpinner = (Spinner) layout.findViewById(R.id.edit_sort_spinner);
        limitSpinner = (Spinner) layout.findViewById(R.id.edit_limit_spinner);
        commentLimitSpinner = (Spinner) layout.findViewById(R.id.edit_limit_comment_spinner);
        syncSpinner = (Spinner) layout.findViewById(R.id.edit_sync_spinner);
        debugText = (TextView) layout.findViewById(R.id.edit_debugtv);
        subEdit.addTextChangedListener(new SubHintWatcher(this));
        this.raw = getArguments().getString("raw");
        if (this.raw == null) {
            // Add mode preselects limit index 1, the same index formatSub picks when a URL has no
            // limit.
            limitSpinner.setSelection(1);
            builder.setTitle("Add new subreddit");
            builder.setView(layout);
            builder.setPositiveButton("Add", this);
            builder.setNegativeButton("Cancel", this);
        } else {
            this.subredditData = SubredditFormat.toBundle(this.raw);
            String subName = this.subredditData.getString("sub");
            subEdit.setText(subName);
            String nickname = this.subredditData.getString("name");
            // A nickname equal to the name, ignoring case, is shown blank so the hint stands in
            // for it.
            if (nickname.equalsIgnoreCase(subName)) {
                nickname = "";
            }
            nicknameEdit.setText(nickname);
            nicknameEdit.setHint(subName);
            // Each stored index must be an integer string; a missing or non-numeric field makes
            // parseInt throw.
            sortSpinner.setSelection(Integer.parseInt(this.subredditData.getString("sort")));
            limitSpinner.setSelection(Integer.parseInt(this.subredditData.getString("limit")));
            commentLimitSpinner.setSelection(Integer.parseInt(this.subredditData.getString("comment")));
            syncSpinner.setSelection(Integer.parseInt(this.subredditData.getString("sync")));
            debugText.setVisibility(View.GONE);
            StringBuilder sb = new StringBuilder();
            sb.append("Edit ");
            sb.append(this.subredditData.getString("name"));
            builder.setTitle(sb.toString());
            builder.setView(layout);
            builder.setPositiveButton("OK", this);
            builder.setNegativeButton("Cancel", this);
            // Only edit mode gets a Delete button.
            builder.setNeutralButton("Delete", this);
        }
        return builder.create();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            switch (which) {
                // Delete: a null new value removes oldRaw. Cancel falls to
                // default and does nothing.
                case DialogInterface.BUTTON_NEUTRAL:
                    ((ManagerActivity) getActivity()).updateSubreddit(this.raw, null);
                    return;
                default:
                    return;
            }
        } else {
            String newRaw;
            ManagerActivity activity = (ManagerActivity) getActivity();
            String oldRaw = this.raw;
            // Whitespace and the separator characters { } < > | are removed so the name cannot
            // break the entry format.
            String sub = this.subEdit.getText().toString().replaceAll("\\s", "").replaceAll("[\\{\\}<>|]", "");
            if (sub.length() == 0) {
                // An empty name gives null as the new entry; when editing, that is the same pair
                // Delete sends.
                newRaw = null;
            } else {
                int sortInt = this.sortSpinner.getSelectedItemPosition();
                String sortValue = getResources().getStringArray(R.array.fetchSortValues)[sortInt];
                int limitInt = this.limitSpinner.getSelectedItemPosition();
                String limitValue = getResources().getStringArray(R.array.fetchPostsLimitValues)[limitInt];
                int syncInt = this.syncSpinner.getSelectedItemPosition();
                int commentLimit = this.commentLimitSpinner.getSelectedItemPosition();
                getResources().getStringArray(R.array.fetchCommentLimitValues);
                StringBuilder sb = new StringBuilder("https://www.reddit.com");
                // The front page has no /r/ segment and is stored as "Front Page".
                if (sub.equalsIgnoreCase("frontpage")) {
                    sub = "Front Page";
                } else {
                    sb.append("/r/");
                    sb.append(sub);
                }
                sb.append("/");
                sb.append(sortValue);
                if (sb.toString().contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                sb.append("limit=");
                sb.append(limitValue);
                String url = sb.toString();
                // Unlike the name, the nickname keeps its spaces; only separator characters are
                // removed, and an empty nickname falls back to the name.
                String nickname = this.nicknameEdit.getText().toString().replaceAll("[\\{\\}<>|]", "");
                if (nickname.length() == 0) {
                    nickname = sub;
                }
                // Entry format:
                // nickname<sub{..}sort{..}limit{..}sync{..}comment{..}uid{..}url{URL. The url
                // field is last and left open, so toBundle takes the rest of the string as the
                // URL.
                StringBuilder sb2 = new StringBuilder();
                sb2.append(nickname);
                sb2.append("<");
                sb2.append("sub{");
                sb2.append(sub);
                sb2.append("}");
                sb2.append("sort{");
                sb2.append(sortInt);
                sb2.append("}");
                sb2.append("limit{");
                sb2.append(limitInt);
                sb2.append("}");
                sb2.append("sync{");
                sb2.append(syncInt);
                sb2.append("}");
                sb2.append("comment{");
                sb2.append(commentLimit);
                sb2.append("}");
                sb2.append("uid{");
                String uid;
                // New entries get a random int as uid; edits keep the stored one, so the uid stays
                // fixed across edits.
                if (this.subredditData == null) {
                    uid = String.valueOf(new Random().nextInt());
                } else {
                    uid = this.subredditData.getString("uid");
                }
                sb2.append(uid);
                sb2.append("}");
                sb2.append("url{");
                sb2.append(url);
                newRaw = sb2.toString();
            }
            activity.updateSubreddit(oldRaw, newRaw);
            return;
        }
    }
}
