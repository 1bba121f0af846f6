/*
 * Shows a dialog whose text field starts with a given name and reports an accepted name to a
 * listener. OK keeps the dialog open and shows a long toast when the text is empty or contains any
 * of < > : * ? " / \ |. Otherwise OK calls the listener, which can read the text through
 * getInputText, and then dismisses the dialog. Cancel only dismisses, so the listener is not
 * called.
 */
package com.bravovex.foldersizechart;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenameDialog extends Dialog {
	
	Context mContext;
	EditText mEdit;
	Listener mListener;
	
	public RenameDialog(Context context, String title, String defaultText, Listener listener) {
		super(context);
		
		mContext = context;
		mListener = listener;
		
        // requestWindowFeature has to run before setContentView; it only reserves the left icon,
        // and the icon itself is set in show().
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setTitle(title);
		setContentView(R.layout.rename_dialog);
		
		mEdit = (EditText)findViewById(R.id.editText);
		mEdit.setText(defaultText);
		
		findViewById(R.id.buttonOK).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonOK();
				}
			});
		findViewById(R.id.buttonCancel).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonCancel();
				}
			});
		
	}
	
	@Override
	public void show() {
		super.show();
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
	}
	
	public String getInputText() {
		return mEdit.getText().toString();
	}
	
	private void onButtonCancel() {
		dismiss();
	}
	
	private void onButtonOK() {
		String text = getInputText();
		if ("".equals(text)) {
			Toast.makeText(mContext, mContext.getString(R.string.msg_name_is_empty), Toast.LENGTH_LONG).show();
		} else if (!isValidCharactersForFileName(text)) {
			Toast.makeText(mContext, mContext.getString(R.string.msg_invalid_characters) + "\n< > : * ? \" / \\ |", Toast.LENGTH_LONG).show();
		} else {
			if (mListener != null) {
				// The listener runs before dismiss(), so the dialog and its text field can still
				// be read through the passed dialog.
				mListener.onClickOK(this);
			}
			dismiss();
		}
	}
	
	private boolean isValidCharactersForFileName(String s) {
	    // A character class of backslash, *, ?, |, <, >, colon, double quote and slash; find()
	    // succeeds on such a character anywhere in the text, so "a:b" is rejected while "a.b"
	    // passes.
	    String pattern = "[\\\\\\*\\?\\|<>:\"/]";
	    Pattern p = Pattern.compile(pattern);
	    Matcher m = p.matcher(s);
	    return !m.find();
	}
	
	public interface Listener {
		public void onClickOK(RenameDialog dialog);
	}
	
}
