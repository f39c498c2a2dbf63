/*
 * Builds a multiple-choice ListView from summary and description pairs and pre-checks the given
 * indexes. After OK closes the dialog, the caller reads the checked positions back with
 * getCheckedIndexes. The ListView itself holds the check state, so no separate selection list is
 * kept.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries (summary, with the description under it when there is one) of which any may
 * be checked; tapping toggles an entry and OK closes the dialog. Unknown indexes (-1) are left out.
 */
public class MultiChoiceDialog extends AlertDialog {

    private final ListView listView;

    public MultiChoiceDialog(Activity activity, CharSequence[] summaries, CharSequence[] descriptions,
                             List<Integer> indexes, String title) {
        super(activity);
        setTitle(title);
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<CharSequence>(activity,
                android.R.layout.simple_list_item_multiple_choice, entries(summaries, descriptions)));
        for (Integer index : indexes) {
            // Indexes outside 0 to summaries.length - 1, such as -1, are ignored instead of
            // throwing.
            if (index >= 0 && index < summaries.length) {
                listView.setItemChecked(index, true);
            }
        }
        setView(listView);
        // A null listener still closes the dialog when OK is tapped.
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (OnClickListener) null);
    }

    /** The checked entries' indexes in list order. */
    public List<Integer> getCheckedIndexes() {
        List<Integer> checked = new ArrayList<Integer>();
        // Positions never touched are missing from the array and read as false.
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < listView.getCount(); i++) {
            if (positions.get(i)) {
                checked.add(i);
            }
        }
        return checked;
    }

    static CharSequence[] entries(CharSequence[] summaries, CharSequence[] descriptions) {
        CharSequence[] entries = new CharSequence[summaries.length];
        for (int i = 0; i < summaries.length; i++) {
            boolean described = descriptions != null && i < descriptions.length && descriptions[i] != null
                    && descriptions[i].length() > 0;
            // Descriptions may be shorter or absent: summaries {A, B} with descriptions {"x"} give
            // "A\nx" and "B".
            entries[i] = described ? summaries[i] + "\n" + descriptions[i] : summaries[i];
        }
        return entries;
    }
}
