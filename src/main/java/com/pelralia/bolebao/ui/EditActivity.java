/*
 * Shows a one-field text editor. The launching intent sets its title, hint, starting text and
 * input mode. On confirm, the trimmed text goes back to the caller as the "result" extra with
 * RESULT_OK. A "phone" type switches the field to numeric input, and confirm then needs a valid
 * phone number.
 */
package com.pelralia.bolebao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.view.AlloDialog;

public class EditActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeTag(EditActivity.class);
    private EditText contentEdit;
    private TextView titleView;
    /**
     * Holds "phone" only when the intent asked for it. Otherwise it stays null, which turns off
     * the check in onConfirm.
     */
    private String inputType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        titleView = (TextView) findViewById(R.id.edit_title);

        Intent intent = getIntent();
        if(intent != null){
            String title = intent.getStringExtra("title");
            String hint = intent.getStringExtra("hint");
            String text = intent.getStringExtra("text");
            String type = intent.getStringExtra("type");
            if(!CommonUtils.isBlank(type) && type.equals("phone")){
                inputType = type;
                contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            contentEdit.setHint(hint);
            titleView.setText(title);
            // Blank starting text is skipped, so the hint stays visible.
            if(!CommonUtils.isBlank(text)){
                contentEdit.setText(text);
            }
        }
    }

    public void onConfirm(View view){
        String text = contentEdit.getText().toString().trim();
        // An invalid phone number shows an error dialog and keeps the screen open, and nothing is
        // returned.
        if(!TextUtils.isEmpty(inputType) && inputType.equals("phone") && !CommonUtils.isValidPhone(text)){
            new AlloDialog(this).hi(R.string.phone_wrong_err);
        } else {
            Intent data = new Intent();
            data.putExtra("result", text);
            // The result is set before closing so the caller receives it.
            setResult(Activity.RESULT_OK, data);
            onBackPressed();
        }
    }

}
