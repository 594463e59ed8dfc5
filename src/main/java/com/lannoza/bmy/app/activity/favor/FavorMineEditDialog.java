/*
 * A dialog that collects one line of text, either a new shelf name or a phone number to share
 * with. The caller chooses the mode by passing one of the EDIT_TYPE constants, and the caller's
 * listener receives the text. onCreate inflates the layout, wires both buttons to one click
 * listener and sets the hint for the mode. Save passes the text to the listener only when the
 * field is not empty. Cancel, or a successful save, dismisses the dialog.
 */
package com.lannoza.bmy.app.activity.favor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lannoza.bmy.app.activity.R;
import com.lannoza.bmy.base.library.utils.LangUtils;

public class FavorMineEditDialog extends Dialog {

    /**
     * Mode values compared in onCreate; any other value leaves the field with no hint and the
     * default input type.
     */
    public static final int EDIT_TYPE_ADD_FAVOR = 0;
    public static final int EDIT_TYPE_SHARE_FAVOR = 1;

    private Context context;

    private String titleName;

    private int editType;

    private Button saveBtn;
    private Button cancelBtn;
    private EditText editText;

    public interface OnFavorMineEditDialogListener {
        public void back(String editContent);
    }

    private OnFavorMineEditDialogListener favorMineEditDialogListener;

    /**
     * The constructor only stores its arguments, and views are looked up later in onCreate, so the
     * dialog must be shown before the buttons work.
     */
    public FavorMineEditDialog(Context context, String titleName, int editType,
            OnFavorMineEditDialogListener favorMineEditDialogListener) {
        super(context);
        this.context = context;
        this.titleName = titleName;
        this.editType = editType;
        this.favorMineEditDialogListener = favorMineEditDialogListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favor_mine_edit_dialog);
        setTitle(titleName);
        saveBtn = (Button) findViewById(R.id.favor_edit_save_btn);
        cancelBtn = (Button) findViewById(R.id.favor_edit_cancel_btn);
        editText = (EditText) findViewById(R.id.favor_edit_cotent_txt);
        saveBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        if (editType == FavorMineEditDialog.EDIT_TYPE_ADD_FAVOR) {
            editText.setHint("请输入展架的名称");
        }
        if (editType == FavorMineEditDialog.EDIT_TYPE_SHARE_FAVOR) {
            // Share mode also switches the keyboard to the phone layout, because the expected
            // input is a phone number.
            editText.setHint("请输入被分享者手机号");
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.favor_edit_cancel_btn:
                dismiss();
                break;
            case R.id.favor_edit_save_btn:
                // Empty input keeps the dialog open with a toast, so the listener never receives
                // an empty string from this dialog.
                if (LangUtils.isEmpty(editText.getText().toString())) {
                    Toast.makeText(context, "输入内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // The callback runs before dismiss, and a null listener passed to the
                    // constructor would throw here instead of closing the dialog.
                    favorMineEditDialogListener.back(editText.getText().toString());
                    dismiss();
                }

                break;

            default:
                break;
            }
        }
    };

}
