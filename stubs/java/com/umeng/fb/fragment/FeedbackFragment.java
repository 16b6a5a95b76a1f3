// Stand-in for the Umeng feedback SDK's FeedbackFragment: lists the replies of a conversation, with a text
// field (its draft survives view re-creation) and a send button that stores the typed text as a reply.
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;

public class FeedbackFragment extends Fragment {
	private static final String ARG_ID = "conversation_id";
	private Conversation conversation;
	private TextView replies;
	private EditText input;
	private String draft = "";

	public static FeedbackFragment newInstance(String conversationId) {
		FeedbackFragment f = new FeedbackFragment();
		Bundle b = new Bundle();
		b.putString(ARG_ID, conversationId);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		conversation = new Conversation(getActivity(), getArguments().getString(ARG_ID));
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		replies = new TextView(getActivity());
		input = new EditText(getActivity());
		input.setHint("请输入您的反馈意见");
		if (savedInstanceState != null)
			draft = savedInstanceState.getString("draft", draft);
		input.setText(draft);
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() == 0)
					return;
				// The reply is only written to SharedPreferences through Conversation and is never
				// sent anywhere, whereas the Umeng SDK uploads feedback to its server.
				conversation.addUserReply(text);
				input.setText("");
				refresh();
			}
		});
		LinearLayout.LayoutParams wide = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		root.addView(replies, wide);
		root.addView(input, wide);
		root.addView(send, wide);
		refresh();
		return root;
	}

	@Override
	public void onDestroyView() {
		draft = input.getText().toString();
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("draft", input != null ? input.getText().toString() : draft);
	}

	/** Shows the conversation's replies again. */
	public void refresh() {
		if (replies == null)
			return;
		StringBuilder sb = new StringBuilder();
		for (String r : conversation.getReplies())
			sb.append(r).append('\n');
		replies.setText(sb.toString().trim());
	}
}
