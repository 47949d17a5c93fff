/*
 * Lets a signed-in user join an event by typing a six-character code into six single-character
 * boxes, or by tapping an event saved earlier in a local list. Every edit runs onTextChanged,
 * which compares the combined length with inputCode to choose between send and
 * focusOnPreviousCharacter; send moves focus forward and, once all six boxes are filled, queries
 * the event node under GANAPP/ plus the code. onKey handles the delete key with the watchers
 * detached, so its own edits do not re-enter that path. A list tap and send both set inputCode and
 * attach eventValueListener, which on a found event records it remotely and locally, saves the
 * code and moves on, or on a miss clears the boxes. onStop detaches that listener from the last
 * queried reference.
 */
package com.mellavo.acb.authentication;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.Stub;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.data.model.UserEvent;
import com.mellavo.acb.database.ContentManager;
import com.mellavo.acb.ui.AuthInputWatcher;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.eesylib.util.Utils;

public class CodeListFragment extends BaseAuthFragment
        implements AuthInputWatcher.InputWatcherCallback, View.OnClickListener
		, AdapterView.OnItemClickListener, TextWatcher, View.OnKeyListener {
    /**
     * The six code boxes in reading order; their trimmed texts joined in this order form the code,
     * and every focus rule below moves between neighbours in this order.
     */
    private EditText char1;
    private EditText char2;
    private EditText char3;
    private EditText char4;
    private EditText char5;
    private EditText char6;
    /**
     * Reference returned by the latest Event.query call, kept only so onStop can remove
     * eventValueListener from it; each new query overwrites it.
     */
    private DatabaseReference eventDatabaseReference;
    /**
     * Code as last read from the boxes, or taken from a tapped list row. onTextChanged compares
     * its length with the current total to tell typing from deletion. It starts empty, so the
     * first typed character counts as growth.
     */
    private String inputCode = "";
    /**
     * Code passed to the latest lookup, kept apart from inputCode so later typing cannot change it
     * before the answer arrives.
     */
    private String queriedEventCode;
    /**
     * Header above the saved-event list, shown only when the cursor has rows.
     */
    private LinearLayout listLabelLayout;
    private ListView listView;


    public CodeListFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the settings item that leads to
        // logout.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.container_code_list, container, false);

        setupCustomActionBar(view, getActivity().getResources().getColor(R.color.appDefaultColor), false,
                getString(R.string.navigation_myprofile));
        // Zero for both animations shows this screen with no transition.
        getActivity().overridePendingTransition(0, 0);

        View snsView = view.findViewById(R.id.container_sns);
        // The SNS container stays visible only when PreferencesWrapper reports an SNS login.
        if(!PreferencesWrapper.isSnsLogin(getActivity()))
            snsView.setVisibility(View.GONE);


        // Inherited fields that UIUtils.showProgress and hideProgress swap between while a code
        // lookup runs.
        progressView = view.findViewById(R.id.progress);
        formContainer = view.findViewById(R.id.container_form);

        TextView nameText = (TextView) view.findViewById(R.id.codeListWelcomeUserText);

        char1 = (EditText) view.findViewById(R.id.codeInputChar1);
        char2 = (EditText) view.findViewById(R.id.codeInputChar2);
        char3 = (EditText) view.findViewById(R.id.codeInputChar3);
        char4 = (EditText) view.findViewById(R.id.codeInputChar4);
        char5 = (EditText) view.findViewById(R.id.codeInputChar5);
        char6 = (EditText) view.findViewById(R.id.codeInputChar6);

		listLabelLayout = (LinearLayout) view.findViewById(R.id.codeListLabelLayout);
		listView = (ListView) view.findViewById(R.id.codeListView);

        // Tapping the form background reaches onClick, which only hides the keyboard.
        formContainer.setOnClickListener(this);
        // One shared watcher on all six boxes; onTextChanged re-reads every box, so it does not
        // matter which box fired.
        char1.addTextChangedListener(this);
        char2.addTextChangedListener(this);
        char3.addTextChangedListener(this);
        char4.addTextChangedListener(this);
        char5.addTextChangedListener(this);
        char6.addTextChangedListener(this);

        // Same key listener on every box; onKey uses the view id to tell which box got the delete
        // key.
        char1.setOnKeyListener(this);
        char2.setOnKeyListener(this);
        char3.setOnKeyListener(this);
        char4.setOnKeyListener(this);
        char5.setOnKeyListener(this);
        char6.setOnKeyListener(this);

		// With no content manager the cursor stays null, which the adapter shows as an empty list.
		ContentManager contentManager = ((MainApp) getActivity().getApplication()).openContentManager();
		Cursor cursor = null;
		if (contentManager != null) {
			cursor = contentManager.selectAllUserEvents();
		}

		CodeListAdapter listAdapter = new CodeListAdapter(getActivity(), cursor);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		// The header needs at least one saved row; a null or empty cursor hides it.
		if (cursor != null && cursor.getCount() > 0) {
			listLabelLayout.setVisibility(View.VISIBLE);
		} else {
			listLabelLayout.setVisibility(View.GONE);
		}

        User user = null;
        // Only the first stored User is used; with no Realm or no user the greeting keeps its
        // layout text.
        if (userRealm != null) {
            user = userRealm.where(User.class).findFirst();
        }
        if (user != null) {
            String firstName = user.getFirstName();
            nameText.setText(firstName + "!");
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        validateForm();
    }

    @Override
    public void onStop() {
        // Without this a snapshot arriving after stop would still run eventValueListener, which
        // uses getActivity and the views. Only the last reference queried is detached.
        if (eventDatabaseReference != null) {
            eventDatabaseReference.removeEventListener(eventValueListener);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the keyboard for whichever view holds focus when this screen's views are torn
        // down.
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

        // The list cursor opened in onCreateView is released with the views; a new one is opened
        // when the view is created again.
        CodeListAdapter listAdapter = (CodeListAdapter) listView.getAdapter();
        if (listAdapter != null && listAdapter.cursor != null) {
            listAdapter.cursor.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_code_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_setting: {
                // The settings item asks to confirm logout; it is consumed here and not passed on.
                showLogoutNotice(getActivity());

                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void validateForm() {
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click before dispatch; a click on the form background
        // does nothing more, other ids go to BaseAuthFragment.
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

        switch (view.getId()) {
            case R.id.container_form: {
                break;
            }
            default: {
                super.onClick(view);
            }
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemId returns each row's _id, so id here is that key and the row is re-read by it
		// rather than by position.
		ContentManager contentManager = ((MainApp) getActivity().getApplication()).openContentManager();
		Cursor cursor = null;
		if (contentManager != null) {
			cursor = contentManager.selectUserEvent(id);
		}

		DebugLog.w(this, "onItemClick id:" + id + "|position:" + position + "|cursorCount:" + (cursor != null ? cursor.getCount() : "NULL") + "***");

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			// The code is read from the first row of the result.
			String eventCode = cursor.getString(cursor.getColumnIndex("user_event_code"));

			DebugLog.w(this, "onItemClick eventCode:" + (eventCode != null ? eventCode : "NULL") + "***");

			// The stored code must pass the same Utils.isCodeValid check as a typed one; if it
			// fails nothing happens and no message is shown. Unlike send, no progress view is
			// shown here.
			if (Utils.isCodeValid(eventCode)) {
				// Set before the query because eventValueListener saves queriedEventCode, not the
				// row, as the event code.
				inputCode = eventCode;
				queriedEventCode = eventCode;
				DatabaseReference databaseReference = FirebaseDatabase
						.getInstance()
						.getReference("GANAPP/" + eventCode);

				// Event.query returns the reference it listens on, kept for onStop.
				eventDatabaseReference = Event.query(databaseReference, eventValueListener);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// All six boxes are read whichever one changed; charSequence is only logged.
		String char1Str = char1.getEditableText().toString().trim();
		String char2Str = char2.getEditableText().toString().trim();
		String char3Str = char3.getEditableText().toString().trim();
		String char4Str = char4.getEditableText().toString().trim();
		String char5Str = char5.getEditableText().toString().trim();
		String char6Str = char6.getEditableText().toString().trim();

		int newCount = char1Str.length() + char2Str.length() + char3Str.length() + char4Str.length() + char5Str.length() + char6Str.length();

		DebugLog.w(this, "onTextChanged charSequence:" + (charSequence != null ? charSequence : "NULL") + "|newCount:" + newCount
				+ "|inputCodeLength:" + inputCode.length() + "***");

		// A longer code means a character was typed; otherwise one was removed
		if (newCount > inputCode.length()) {
			// send also rewrites inputCode, so the next edit is compared with this total. Example:
			// inputCode "AB" (length 2), box three gets "C", newCount 3 > 2, send runs and moves
			// focus to box four.
			send();
		} else {
			// An equal or smaller total means a box was cleared or its text was replaced at the
			// same length; focusOnPreviousCharacter refreshes inputCode and moves focus back.
			focusOnPreviousCharacter();
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		DebugLog.w(this, "onKey keyCode:" + keyCode + "|KeyEvent.KEYCODE_DEL:" + KeyEvent.KEYCODE_DEL + "|eventAction:" + event.getAction() + "|KeyEvent.ACTION_DOWN:" + KeyEvent.ACTION_DOWN + "***");
		// Only key-down of delete is handled; the method always returns false, so the box still
		// processes the key itself.
		if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Watchers come off so the setText calls below do not re-enter onTextChanged; they are
			// added back at the end of this branch.
			char1.removeTextChangedListener(this);
			char2.removeTextChangedListener(this);
			char3.removeTextChangedListener(this);
			char4.removeTextChangedListener(this);
			char5.removeTextChangedListener(this);
			char6.removeTextChangedListener(this);

			// A key listener runs before the box handles the key, so the texts read next are those
			// before this delete.
			int viewId = view.getId();

			String char1Str = char1.getEditableText().toString().trim();
			String char2Str = char2.getEditableText().toString().trim();
			String char3Str = char3.getEditableText().toString().trim();
			String char4Str = char4.getEditableText().toString().trim();
			String char5Str = char5.getEditableText().toString().trim();
			String char6Str = char6.getEditableText().toString().trim();

			DebugLog.w(this, "onKey viewId:" + viewId + "|inputCode:" + (inputCode != null ? inputCode : "NULL")
					+ "|character1:" + char1Str
					+ "|character2:" + char2Str
					+ "|character3:" + char3Str
					+ "|character4:" + char4Str
					+ "|character5:" + char5Str
					+ "|character6:" + char6Str
					+ "***");

			// Delete pressed in an empty box clears the box before it and moves focus there.
			// Example: boxes "A","" with delete in box two clears box one and focuses it. The same
			// rule repeats for each pair below.
			if (char1Str != null && char1Str.length() > 0) {
				if (char2Str != null && char2Str.length() == 0) {
					if (viewId == R.id.codeInputChar2) {
						char1.setText("");
						char1.requestFocus();
					}
				}
			}

			if (char2Str != null && char2Str.length() > 0) {
				if (char3Str != null && char3Str.length() == 0) {
					if (viewId == R.id.codeInputChar3) {
						char2.setText("");
						char2.requestFocus();
					}
				}
			}

			if (char3Str != null && char3Str.length() > 0) {
				if (char4Str != null && char4Str.length() == 0) {
					if (viewId == R.id.codeInputChar4) {
						char3.setText("");
						char3.requestFocus();
					}
				}
			}

			if (char4Str != null && char4Str.length() > 0) {
				if (char5Str != null && char5Str.length() == 0) {
					if (viewId == R.id.codeInputChar5) {
						char4.setText("");
						char4.requestFocus();
					}
				}
			}

			if (char5Str != null && char5Str.length() > 0) {
				if (char6Str != null && char6Str.length() == 0) {
					if (viewId == R.id.codeInputChar6) {
						char5.setText("");
						char5.requestFocus();
					}
				}
			}

			// Read again because the blocks above may have cleared a box.
			char1Str = char1.getEditableText().toString().trim();
			char2Str = char2.getEditableText().toString().trim();
			char3Str = char3.getEditableText().toString().trim();
			char4Str = char4.getEditableText().toString().trim();
			char5Str = char5.getEditableText().toString().trim();
			char6Str = char6.getEditableText().toString().trim();

			// onTextChanged did not see these edits while the watchers were off, so inputCode is
			// brought up to date here.
			inputCode = (char1Str + char2Str + char3Str + char4Str + char5Str + char6Str).trim();

			char1.addTextChangedListener(this);
			char2.addTextChangedListener(this);
			char3.addTextChangedListener(this);
			char4.addTextChangedListener(this);
			char5.addTextChangedListener(this);
			char6.addTextChangedListener(this);
		}

		return false;
	}

    /**
     * Refreshes inputCode, then focuses the last filled box that is followed by an empty one.
     * Checks run in order, so a later match wins: with "A","","C","" and the rest empty, focus
     * ends on box three. With all boxes empty or all full, focus does not move.
     */
    private void focusOnPreviousCharacter() {
		String char1Str = char1.getEditableText().toString().trim();
		String char2Str = char2.getEditableText().toString().trim();
		String char3Str = char3.getEditableText().toString().trim();
		String char4Str = char4.getEditableText().toString().trim();
		String char5Str = char5.getEditableText().toString().trim();
		String char6Str = char6.getEditableText().toString().trim();

		// Kept current so the next onTextChanged compares against the real length.
		inputCode = (char1Str + char2Str + char3Str + char4Str + char5Str + char6Str).trim();

		DebugLog.w(this, "focusOnPreviousCharacter inputCode:" + (inputCode != null ? inputCode : "NULL") + "|character1:" + char1Str
				+ "|character2:" + char2Str
				+ "|character3:" + char3Str
				+ "|character4:" + char4Str
				+ "|character5:" + char5Str
				+ "|character6:" + char6Str
				+ "***");

		if (char1Str != null && char1Str.length() > 0) {
			if (char2Str != null && char2Str.length() == 0) {
				char1.requestFocus();
			}
		}

		if (char2Str != null && char2Str.length() > 0) {
			if (char3Str != null && char3Str.length() == 0) {
				char2.requestFocus();
			}
		}

		if (char3Str != null && char3Str.length() > 0) {
			if (char4Str != null && char4Str.length() == 0) {
				char3.requestFocus();
			}
		}

		if (char4Str != null && char4Str.length() > 0) {
			if (char5Str != null && char5Str.length() == 0) {
				char4.requestFocus();
			}
		}

		if (char5Str != null && char5Str.length() > 0) {
			if (char6Str != null && char6Str.length() == 0) {
				char5.requestFocus();
			}
		}
    }

	/**
	 * Offline, only a toast is shown and inputCode keeps its old value, so later edits are still
	 * compared with the earlier length.
	 */
	private void send() {
		if (!DeviceUtils.isOnline(context)) {
			Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
		} else {
            String char1Str = char1.getEditableText().toString().trim();
            String char2Str = char2.getEditableText().toString().trim();
            String char3Str = char3.getEditableText().toString().trim();
            String char4Str = char4.getEditableText().toString().trim();
            String char5Str = char5.getEditableText().toString().trim();
            String char6Str = char6.getEditableText().toString().trim();

            inputCode = (char1Str + char2Str + char3Str + char4Str + char5Str + char6Str).trim();

            DebugLog.w(this, "send inputCode:" + (inputCode != null ? inputCode : "NULL") + "|character1:" + char1Str
                    + "|character2:" + char2Str
                    + "|character3:" + char3Str
                    + "|character4:" + char4Str
                    + "|character5:" + char5Str
                    + "|character6:" + char6Str
                    + "***");

            // Moves focus to the empty box after a filled one; as in focusOnPreviousCharacter, the
            // last matching pair wins.
            if (char1Str != null && char1Str.length() > 0) {
                if (char2Str != null && char2Str.length() == 0) {
                    char2.requestFocus();
                }
            }

            if (char2Str != null && char2Str.length() > 0) {
                if (char3Str != null && char3Str.length() == 0) {
                    char3.requestFocus();
                }
            }

            if (char3Str != null && char3Str.length() > 0) {
                if (char4Str != null && char4Str.length() == 0) {
                    char4.requestFocus();
                }
            }

            if (char4Str != null && char4Str.length() > 0) {
                if (char5Str != null && char5Str.length() == 0) {
                    char5.requestFocus();
                }
            }

			if (char5Str != null && char5Str.length() > 0) {
				if (char6Str != null && char6Str.length() == 0) {
					char6.requestFocus();
				}
			}

            // The lookup starts only once all six boxes hold text; until then send only moves
            // focus.
            if (char1Str != null && char1Str.length() > 0
                    && char2Str != null && char2Str.length() > 0
                    && char3Str != null && char3Str.length() > 0
                    && char4Str != null && char4Str.length() > 0
                    && char5Str != null && char5Str.length() > 0
                    && char6Str != null && char6Str.length() > 0) {
                // Progress is shown before the query; eventValueListener or the invalid branch
                // below hides it again.
                UIUtils.showProgress(true, progressView, formContainer);
                UIUtils.hideKeyboard(char1, getActivity());

                // Format check only; whether the event exists is learned from the snapshot.
                if (Utils.isCodeValid(inputCode)) {
                    queriedEventCode = inputCode;
                    DatabaseReference databaseReference = FirebaseDatabase
                            .getInstance()
                            .getReference("GANAPP/" + inputCode);

                    eventDatabaseReference = Event.query(databaseReference, eventValueListener);
                } else {
                    Toast.makeText(context, getString(R.string.error_code_message), Toast.LENGTH_SHORT).show();
                    // Set only on the invalid-format path; a successful lookup leaves allowBackNav
                    // unchanged.
                    allowBackNav = true;
                    UIUtils.hideProgress(progressView, formContainer);
                }
            }
		}
	}

    /**
     * Empties the six boxes with watchers still attached, so each setText runs onTextChanged; the
     * total never rises, so every call goes to focusOnPreviousCharacter and inputCode ends empty.
     * Focus then goes to box one and the keyboard is shown for a fresh entry.
     */
    private void clearViews() {
        DebugLog.w(this, "clearViews");

        char1.setText("");
        char2.setText("");
        char3.setText("");
        char4.setText("");
        char5.setText("");
        char6.setText("");
        char1.requestFocus();

        UIUtils.showSoftKeyboard(getActivity());
    }

	/**
	 * Lists saved user events from a cursor; a null cursor reads as an empty list. Item ids are
	 * the rows' _id values, which onItemClick uses to reload the row.
	 */
	private class CodeListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
		private Cursor cursor;

        public CodeListAdapter (Context context, Cursor cursor) {
            inflater = LayoutInflater.from(context);

			this.cursor = cursor;
        }

		public void setData(Cursor cursor) {
			this.cursor = cursor;
		}

        @Override
        public int getCount() {
			if (cursor == null) {
				return 0;
			}
            return cursor.getCount();
        }

        @Override
        public String getItem(int position) {
			if (cursor == null) {
				return null;
			}
			// The cursor is shared by getItem, getItemId and bind, so each moves it to the wanted
			// row before reading instead of relying on where another call left it.
			cursor.moveToPosition(position);
            return cursor.getString(cursor.getColumnIndex("user_event_name"));
        }

        @Override
        public long getItemId(int position) {
			if (cursor == null) {
				// -1 stands for "no row" when there is no cursor.
				return -1;
			}
			cursor.moveToPosition(position);
            return cursor.getLong(cursor.getColumnIndex("_id"));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and reused; the holder caches the three text views in the row
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_code_list, null);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            holder.bind(position);

            return convertView;
        }


        private class ViewHolder {
            TextView eventDate;
            TextView eventMonth;
            TextView eventName;

            public ViewHolder(View convertView) {
                eventDate = (TextView) convertView.findViewById(R.id.codeListItemDate);
                eventMonth = (TextView) convertView.findViewById(R.id.codeListItemMonth);
                eventName = (TextView) convertView.findViewById(R.id.codeListItemEventName);
            }

            public void bind(int position) {
                // Guards against positions past the cursor's rows; in that case a reused row keeps
                // its previous texts.
                if (cursor != null && position < getCount()) {
					cursor.moveToPosition(position);
					// One start time feeds both labels, formatted once as day of month "dd" and
					// once as short month "MMM".
					long eventStartTime = cursor.getLong(cursor.getColumnIndex("user_event_start_time"));

                    String eventDateStr = TimeUtils.getFormattedDate(eventStartTime, "dd");
                    String eventMonthStr = TimeUtils.getFormattedDate(eventStartTime, "MMM");

					String eventNameStr = cursor.getString(cursor.getColumnIndex("user_event_name"));


                    // A null formatted value or name is shown as an empty label.
                    eventDate.setText(eventDateStr != null ? eventDateStr : "");
                    eventMonth.setText(eventMonthStr != null ? eventMonthStr : "");
                    eventName.setText(eventNameStr != null ? eventNameStr : "");
                }
            }
        }
    }

    /**
     * Receives the lookup result started by send or by onItemClick; whichever query ran last is
     * the one stored in eventDatabaseReference.
     */
    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            final Event eventInfo;
            DebugLog.w(CodeListFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // No node at the code's path means the code is unknown; it gets the same toast and
            // reset as an event that cannot be mapped.
            if (dataSnapshot.exists()) {
                eventInfo = dataSnapshot.getValue(Event.class);

                DebugLog.w(CodeListFragment.this, "onDataChange eventInfo:" + ((eventInfo != null && eventInfo.name != null) ?
                        eventInfo.name : "NULL") + "***");
                
                if (eventInfo != null) {
                    // The saved code is the one the lookup was started with, not a value from the
                    // snapshot.
                    String eventCode = queriedEventCode;
                    String eventName = eventInfo.name;
                    String eventStartDate = eventInfo.startDate;
                    String eventEndDate = eventInfo.endDate;
                    final Stub stub = eventInfo.stub;
                    UserEvent eventOutput = new UserEvent(eventCode, eventName, eventStartDate, eventEndDate);

                    // With no signed-in user the remote write is skipped, but the local saving
                    // below still runs.
                    String firebaseUserId = (authUtils.getCurrentUser() != null) ?
                            authUtils.getCurrentUser().getUid() : null;

                    DebugLog.w(CodeListFragment.this, "eventOutput firebaseUserId:" + (firebaseUserId != null ? firebaseUserId : "NULL")
                            + "|userEvent:" + eventOutput.printObject() + "***");
                    if(firebaseUserId != null){
                        // Writes the user event under the user; the callback then stores a stub
                        // with a non-blank label, first in preferences, then as the child "stub"
                        // of the reference the write reported. The stub step runs whether or not
                        // databaseError is set; the error is only logged.
                        User.addUserEvent(firebaseUserId, eventOutput, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                DebugLog.w(CodeListFragment.this, "onComplete databaseReference:" + (databaseReference != null ? databaseReference.getKey() : "NULL") + "|databaseError:" + (databaseError != null ? databaseError.getMessage() : "NULL") + "***");

                                if (stub != null && FormatUtility.isValidTrim(stub.label)) {
                                    PreferencesWrapper.setStub(getActivity(), stub);
                                    DatabaseReference userStubPath = databaseReference.child("stub");
                                    DebugLog.w(CodeListFragment.this, "onComplete userStubPath:" + userStubPath.getPath() + "***");
                                    // setValue may throw DatabaseException; it is caught and
                                    // printed so the callback ends normally.
                                    try {
                                        userStubPath.setValue(stub, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                DebugLog.w(CodeListFragment.this, "onComplete databaseReference:" + (databaseReference != null ? databaseReference.getKey() : "NULL") + "|databaseError:" + (databaseError != null ? databaseError.getMessage() : "NULL") + "***");
                                            }
                                        });
                                    } catch(DatabaseException databaseException) {
                                        PrintException.print(CodeListFragment.this, databaseException);
                                    }
                                }
                            }
                        });
                    }

                    // This runs without waiting for the remote write. Analytics, the local insert,
                    // the content path and navigation happen only when setEventCode returns true.
                    if(PreferencesWrapper.setEventCode(getActivity(), eventCode)){
                        AnalyticsUtils.sendEvent("login_event", "item_name", eventCode);

						ContentManager contentManager = ((MainApp) getActivity().getApplication()).openContentManager();
						if (contentManager != null) {
							// Stored locally so the event appears in this screen's list next time.
							contentManager.insertUserEvent(getActivity(),
                                    eventCode, eventName, eventInfo.getStartDate(), eventInfo.getEndDate());
						}

						((MainApp)getActivity().getApplication()).setContentDatabaseReference("GANAPP/" + eventCode);

                        // Contact details not yet given: open EnterContactFragment; otherwise go
                        // straight to home.
                        if(!PreferencesWrapper.getFirstContactDetails(getActivity())){
                            EnterContactFragment.createNewFragment(getFragmentManager());
                        } else {
                            AppUtils.launchHome(getActivity());
                        }
                    }
                } else {
                    // The snapshot exists but did not map to an Event; treated as an unknown code.
                    UIUtils.hideProgress(progressView, formContainer);
                    Toast.makeText(getActivity(), R.string.error_invalid_code, Toast.LENGTH_LONG).show();

                    clearViews();
                }
            } else {
                UIUtils.hideProgress(progressView, formContainer);
                Toast.makeText(getActivity(), R.string.error_invalid_code, Toast.LENGTH_LONG).show();

                clearViews();
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A cancelled query is handled like an unknown code: progress hidden, toast, boxes
            // cleared.
            DebugLog.w(CodeListFragment.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            UIUtils.hideProgress(progressView, formContainer);
            Toast.makeText(getActivity(), R.string.error_invalid_code, Toast.LENGTH_LONG).show();

            clearViews();
        }
    };

    /**
     * Asks before logging out. Confirming sends the logout analytics event, clears saved event
     * data, then signs out; doPostLogout runs only when the sign-out listener fires. Cancel just
     * closes the dialog.
     */
    private void showLogoutNotice(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.confirm_logout))
                .setPositiveButton(context.getString(R.string.logout), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsUtils.sendEvent("logout");
                        // Event data is cleared before sign-out starts, so it is gone even if
                        // sign-out never calls back.
                        PreferencesWrapper.clearAllEventData(context);
                        authUtils.doFirebaseSignOut(getActivity(), new AuthUtils.OnSignOutListener() {
                            public void onPostLogout(){
                                AppUtils.doPostLogout(getActivity());
                            }
                        });
                    }
                })
                .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
